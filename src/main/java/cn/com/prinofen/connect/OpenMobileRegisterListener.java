/*
 * Click handler on PrinofenConnectRegister that starts MobileRegister with a plain explicit
 * intent, carrying no extras and leaving the register screen open.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

final class OpenMobileRegisterListener implements View.OnClickListener {

	private PrinofenConnectRegister register;

	OpenMobileRegisterListener(final PrinofenConnectRegister register) {
		this.register = register;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent();
		intent.setClass(register, MobileRegister.class);
		register.startActivity(intent);
	}
}
