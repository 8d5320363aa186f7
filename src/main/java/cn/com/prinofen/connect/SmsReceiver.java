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
			// Only a reply from 10086, the number the verification SMS went to, after it was sent
			// continues registration; the parts of one reply continue it once.
			for (SmsMessage sms : messages) {
				// Drops a +86 prefix to compare with the number sent to.
				String address = sms.getOriginatingAddress().replace("+86",
						"");
				if (!"10086".equals(address)
						|| this.register.account.getLastLoginTime() == null) {
					continue;
				}

				this.register.progressDialog.cancel();
				this.register.unregisterReceiver(this.register.smsReceiver);
				MobileRegister.handleSmsReceived(this.register);
				Log.d("smsReceiver", address + " " + sms.getMessageBody());
				break;
			}
		}
	}
}
