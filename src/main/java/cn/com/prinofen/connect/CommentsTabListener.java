/*
 * Selects tab 2 of the group's tab host; if tab 2 is already current, the current activity, which
 * must be a ConnectTabActivityItem, is refreshed first.
 */
package cn.com.prinofen.connect;

import android.view.View;

final class CommentsTabListener implements View.OnClickListener {

	private PrinofenConnectActivityGroup group;

	CommentsTabListener(PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	public final void onClick(View view) {
		if (2 == this.group.currentTab
				.byteValue()) {
			((ConnectTabActivityItem) (this.group.getLocalActivityManager()
					.getCurrentActivity())).refresh();
		}
		this.group.tabHost.setCurrentTab(2);
	}
}
