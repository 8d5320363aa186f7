/*
 * Wraps the legacy GSM SMS API: one method sends a text to a number, and the other turns the raw
 * PDUs carried by a received-SMS Intent into messages.
 */
package cn.com.prinofen.connect.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;

public final class SmsHelper {

	public static boolean sendSms(Context context, String num, String message) {
		// Dashes are removed from the number. The method returns true whenever sendTextMessage
		// does not throw, whatever the later send result.
		num = num.replaceAll("-", "");
		SmsManager manager = SmsManager.getDefault();
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		manager.sendTextMessage(num, null, message, pi, null);
		return true;
	}

	/**
	 * Extract the {@link SmsMessage SmsMessages} from the provided
	 * {@link Intent}
	 */
	public static SmsMessage[] getSmsMessagesFromIntent(Intent intent) {
		// Expects the "pdus" extra to be an Object[] of byte[] and builds one SmsMessage per PDU,
		// in order. If the extra is missing, the .length read throws NullPointerException.
		Object[] pduExtras = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pduObjs = new byte[pduExtras.length][];

		for (int i = 0; i < pduExtras.length; i++) {
			pduObjs[i] = (byte[]) pduExtras[i];
		}
		byte[][] pdus = new byte[pduObjs.length][];
		int pduCount = pdus.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];
		for (int i = 0; i < pduCount; ++i) {
			pdus[i] = pduObjs[i];
			msgs[i] = SmsMessage.createFromPdu(pdus[i]);
		}
		return msgs;
	}
}
