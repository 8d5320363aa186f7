package cn.com.prinofen.connect;

import android.view.View;

// 欢迎页面返回
final class NavigationBackListener implements View.OnClickListener {
	private NavigationActivity activity;

	NavigationBackListener(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Tab 0 is selected before the activity closes.
		activity.app.selectTab(0);
		activity.finish();
	}
}
