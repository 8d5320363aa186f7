package cn.com.prinofen.connect;

import android.content.Intent;

final class PublishNavigateRunnable implements Runnable {
	private PublishActivity activity;

	PublishNavigateRunnable(final PublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Intent intent = new Intent();
		intent.setClass(this.activity, NavigationPublishActivity.class);
		this.activity.startActivity(intent);
		// Also removes any pending guide task from the activity's delay handler.
		this.activity.delayHandler.removeCallbacks(this.activity.guideTask);
	}

}
