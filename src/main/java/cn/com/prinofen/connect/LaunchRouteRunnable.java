/*
 * Chooses the next screen. If there is no stored LoginInfo, or it lacks a user id or nickname, it
 * opens ConnectLoginActivity, and otherwise PrinofenConnectActivityGroup. It then finishes
 * StartActivity and removes the pending splashRunnable from its handler, so that runnable does not
 * also fire.
 */
package cn.com.prinofen.connect;

import android.content.Intent;

import cn.com.prinofen.connect.model.LoginInfo;

final class LaunchRouteRunnable implements Runnable {

	private StartActivity activity;

	LaunchRouteRunnable(final StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final LoginInfo loginInfo = (LoginInfo) activity.getPrinofenApp()
				.getLocalDataManager().createItem(LoginInfo.class);
		final Intent intent = new Intent();

		if (loginInfo == null || loginInfo.getUserId() == null
				|| loginInfo.getNickname() == null) {
			intent.setClass(activity, ConnectLoginActivity.class);
		}
		else {
			intent.setClass(activity, PrinofenConnectActivityGroup.class);
		}
		activity.startActivity(intent);
		activity.finish();
		activity.handler.removeCallbacks(activity.splashRunnable);
	}
}
