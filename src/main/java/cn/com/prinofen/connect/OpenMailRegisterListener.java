/*
 * Click handler on PrinofenConnectRegister that starts MailRegisterActivity with a plain explicit
 * intent, carrying no extras and leaving the register screen open.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

final class OpenMailRegisterListener implements View.OnClickListener {

	private PrinofenConnectRegister register;

	OpenMailRegisterListener(final PrinofenConnectRegister register) {
		this.register = register;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent();
		intent.setClass(register, MailRegisterActivity.class);
		register.startActivity(intent);
	}

}
