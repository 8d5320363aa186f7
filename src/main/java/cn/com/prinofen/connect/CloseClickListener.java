/*
 * Dialog button handler that finishes the registration activity and then dismisses the dialog,
 * whichever button was pressed.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	private MobileRegister register;

	CloseClickListener(final MobileRegister register) {
		this.register = register;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.register.finish();
		dialog.dismiss();
	}
}
