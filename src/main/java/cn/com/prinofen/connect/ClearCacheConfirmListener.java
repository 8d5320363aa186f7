package cn.com.prinofen.connect;

import android.content.DialogInterface;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	private ConnectPreferences preferences;

	ClearCacheConfirmListener(ConnectPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Shows dialog 0, as PreferencesConfirmListener does, then the cache-clear task runs with no parameters.
		this.preferences.showDialog(0);
		this.preferences.app.submitTask(new ClearCacheTask(this.preferences));
	}
}
