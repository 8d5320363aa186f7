/*
 * View click handler that closes the navigation publish activity by finishing it, whatever view
 * was clicked.
 */
package cn.com.prinofen.connect;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private NavigationPublishActivity activity;

	FinishClickListener(final NavigationPublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
