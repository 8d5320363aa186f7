/*
 * Dialog button handler that shuts the app down. It stops the status message service and cancels
 * the application's two alarm PendingIntents when a refresh interval is set. Then it kills its own
 * process.
 */
package cn.com.prinofen.connect;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import cn.com.prinofen.connect.service.StatusMessageService;

final class ExitClickListener implements DialogInterface.OnClickListener {
	private PrinofenConnectApplication application;
	private final Context context;

	ExitClickListener(final PrinofenConnectApplication application,
			final Context context) {
		this.application = application;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.stopService(new Intent(context, StatusMessageService.class));
		// The two alarm intents are cancelled only when a refresh interval is set.
		if (this.application.refreshInterval != 0) {
			AlarmManager alarm = (AlarmManager) context
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			alarm.cancel(this.application.statusIntent);
			alarm.cancel(this.application.autoLoadIntent);
		}
		// Killing the process ends everything at once, so the service stop and alarm cancels must
		// come first; alarms set with AlarmManager outlive the process unless cancelled.
		Process.killProcess(Process.myPid());
	}
}
