package cn.com.prinofen.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import cn.com.prinofen.connect.util.SmsHelper;

final class SmsReceiver extends BroadcastReceiver {
	private MobileRegister register;

	SmsReceiver(final MobileRegister register) {
		this.register = register;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			SmsMessage[] messages = SmsHelper
					.getSmsMessagesFromIntent(intent);
			// The sender and body are not checked. Any received SMS continues registration.
			for (SmsMessage sms : messages) {
				// Drops a +86 prefix for the log line.
				String address = sms.getOriginatingAddress().replace("+86",
						"");

				this.register.progressDialog.cancel();
				this.register.unregisterReceiver(this.register.smsReceiver);
				MobileRegister.handleSmsReceived(this.register);
				Log.d("smsReceiver", new StringBuilder(String.valueOf(address))
						.append(" ").append(sms.getMessageBody()).toString());
			}
		}
	}
}
