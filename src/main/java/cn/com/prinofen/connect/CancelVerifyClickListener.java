/*
 * Dialog button handler that toasts a long notice that automatic verification was cancelled and
 * that a verification SMS may still arrive, then cancels the dialog.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;
import android.widget.Toast;

final class CancelVerifyClickListener implements DialogInterface.OnClickListener {
	private MobileRegister register;
	private final int cancelCode;

	CancelVerifyClickListener(final MobileRegister register) {
		this.register = register;
		// Always 0 here, so the notice is shown on every click.
		this.cancelCode = 0;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		if (this.cancelCode == 0) {
			Toast
					.makeText(
							this.register,
							"你取消了自动验证，稍后你可能会收到验证短信，请在收到短信10分钟之内启动客户端，即可完成注册",
							Toast.LENGTH_LONG).show();
		}
		di.cancel();
	}
}
