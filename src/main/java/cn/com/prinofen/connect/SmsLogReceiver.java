/*
 * Broadcast receiver that, for SMS_RECEIVED intents, extracts the messages and logs each sender,
 * with every "+86" removed, together with the body. Other actions are ignored, and the stored
 * register screen is never used.
 */
package cn.com.prinofen.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import cn.com.prinofen.connect.util.SmsHelper;

final class SmsLogReceiver extends BroadcastReceiver {
	private SMSRegister register;

	SmsLogReceiver(SMSRegister register) {
		this.register = register;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			SmsMessage[] messages = SmsHelper.getSmsMessagesFromIntent(intent);
			for (SmsMessage msg : messages) {
				String address = msg.getOriginatingAddress().replace("+86", "");
				Log.d("smsReceiver", address+" "+msg.getMessageBody());
			}
		}
	}
}
