/*
 * Dialog button handler that sends the typed password as an SMS to a fixed service number. Text of
 * 6 to 16 word characters is sent only when a SIM is ready, with a sent-status PendingIntent,
 * followed by a "sent" toast. Other text gets an "invalid password" toast.
 */
package cn.com.prinofen.connect;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prinofen.connect.util.CommonUtils;

final class SendSmsClickListener implements DialogInterface.OnClickListener {
	private ConnectLoginActivity activity;
	private final EditText inputText;

	SendSmsClickListener(final ConnectLoginActivity activity, final EditText text) {
		this.activity = activity;
		this.inputText = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String text = inputText.getText().toString();
		// Example: "abc_12" passes as six word characters, "abc-12" fails on the hyphen and
		// "12345" fails on length.
		if (text.length() > 5 && text.length() < 17
				&& text.matches("(\\w){6,16}")) {
			// Without a ready SIM nothing is sent and a "no SIM or no service" toast is shown
			// instead.
			if (!CommonUtils.isSimReady(activity)) {
				Toast.makeText(activity, "没有插入手机卡或者无服务", Toast.LENGTH_LONG)
						.show();
			} else {
				// 发送短信
				String sent = "SENT_SMS_ACTION";
				String delivered = "DELIVERED_SMS_ACTION";

				PendingIntent sendPI = PendingIntent.getBroadcast(activity, 0,
						new Intent(sent), 0);
				PendingIntent.getBroadcast(activity,
						0, new Intent(delivered), 0);

				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage("12520050", null, text,
						sendPI, null);
				// This toast appears as soon as the message is handed to SmsManager; the real send
				// result arrives only through the SENT_SMS_ACTION broadcast.
				Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "密码不合法", Toast.LENGTH_LONG).show();
		}
	}
}
