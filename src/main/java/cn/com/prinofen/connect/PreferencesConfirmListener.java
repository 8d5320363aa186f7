/*
 * On confirm, shows dialog 0 on the settings screen and submits a friend-sync task whose one
 * parameter is the logged-in user's id.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;

//  设置页对话框确认事件
final class PreferencesConfirmListener implements DialogInterface.OnClickListener {
	private ConnectPreferences preferences;

	PreferencesConfirmListener(ConnectPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.preferences.showDialog(0);
		FriendSyncTask infoTask = new FriendSyncTask(preferences);
		infoTask.setParams(new String[] {
				this.preferences.app.getLoginInfo().getUserId()});
		this.preferences.app.submitTask(infoTask);
	}
}
