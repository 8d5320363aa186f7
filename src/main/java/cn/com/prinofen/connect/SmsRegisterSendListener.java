/*
 * On click, sends through SmsHelper the same fixed text to the same fixed number that
 * RegisterSubmitListener uses.
 */
package cn.com.prinofen.connect;

import android.view.View;

import cn.com.prinofen.connect.util.SmsHelper;

final class SmsRegisterSendListener implements View.OnClickListener {
	private SMSRegister register;

	SmsRegisterSendListener(SMSRegister register) {
		this.register = register;
	}

	@Override
	public final void onClick(View view) {
		SmsHelper.sendSms(register, "10086", "我爱你");
	}
}
