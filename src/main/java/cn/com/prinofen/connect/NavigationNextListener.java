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
		// The left-slide animation is set before tab 4 is selected and the page is flipped.
		NavigationActivity.useLeftAnimation(activity);
		activity.app.selectTab(4);
		activity.flipper.showNext();
	}
}
