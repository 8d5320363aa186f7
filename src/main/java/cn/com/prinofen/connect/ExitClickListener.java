package cn.com.prinofen.connect;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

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
		if (this.application.backgroundService != null) {
			this.application.backgroundService.stop();
		}
		// The two alarm intents are cancelled only when an alarm mode is set.
		if (this.application.alarmMode != 0) {
			AlarmManager alarm = (AlarmManager) context
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			alarm.cancel(this.application.primaryAlarmIntent);
			alarm.cancel(this.application.secondaryAlarmIntent);
		}
		// Killing the process must come last, because nothing after it runs.
		Process.killProcess(Process.myPid());
	}
}
