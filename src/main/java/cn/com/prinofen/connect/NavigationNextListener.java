package cn.com.prinofen.connect;

import android.view.View;

// 欢迎页面下一屏
final class NavigationNextListener implements View.OnClickListener {
	private NavigationActivity activity;

	NavigationNextListener(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Reset runs before the state is recorded and the page is flipped.
		NavigationActivity.useLeftAnimation(activity);
		activity.app.selectTab(4);
		activity.flipper.showNext();
	}
}
