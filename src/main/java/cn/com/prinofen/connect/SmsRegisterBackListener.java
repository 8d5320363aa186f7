/*
 * Closes the SMS registration screen when clicked.
 */
package cn.com.prinofen.connect;

import android.view.View;

final class SmsRegisterBackListener implements View.OnClickListener {
	private SMSRegister register;

	SmsRegisterBackListener(SMSRegister register) {
		this.register = register;
	}

	@Override
	public final void onClick(View view) {
		register.finish();
	}
}
