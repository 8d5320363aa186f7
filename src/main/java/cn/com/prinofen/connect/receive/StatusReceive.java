/*
 * Starts StatusMessageService for every broadcast delivered here, whatever its action or extras,
 * using an explicit intent built from the receiving context.
 */
package cn.com.prinofen.connect.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.prinofen.connect.service.StatusMessageService;

public class StatusReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("StatusReceive", "Start StatusReceive");
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, StatusMessageService.class);
		context.startService(serviceIntent);
	}
}
