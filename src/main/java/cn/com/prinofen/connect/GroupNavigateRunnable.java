package cn.com.prinofen.connect;

import android.content.Intent;

// 进入欢迎页
final class GroupNavigateRunnable implements Runnable {
	private PrinofenConnectActivityGroup group;

	GroupNavigateRunnable(PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	public final void run() {
		Intent intent = new Intent();
		intent.setClass(this.group, NavigationActivity.class);
		this.group.startActivity(intent);
		// Pending posts of delayedTask are removed after the first run, so the page opens once.
		this.group.handler.removeCallbacks(this.group.delayedTask);
	}
}
