/*
 * Registration screen with send and back buttons that listens for incoming SMS broadcasts while it
 * exists. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package cn.com.prinofen.connect;

import android.content.IntentFilter;
import android.os.Bundle;

public class SMSRegister extends BaseActivity {
	private SmsLogReceiver smsReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_register);

		smsReceiver = new SmsLogReceiver(this);

		findViewById(R.id.sms_register_btn1)
				.setOnClickListener(new SmsRegisterSendListener(this));
		findViewById(R.id.sms_register_btn2)
				.setOnClickListener(new SmsRegisterBackListener(this));

		// 注册短信
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Registering at runtime ties the receiver to this activity; onDestroy must unregister it,
		// or Android reports a leaked receiver.
		this.registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(smsReceiver);
	}

	@Override
	public final void onDataChanged(int from) {

	}
}
