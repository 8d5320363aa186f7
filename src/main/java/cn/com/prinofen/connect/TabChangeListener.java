package cn.com.prinofen.connect;

import android.widget.TabHost;

/**
 * Keeps the activity group's tab in step with the TabHost. Tab ids must be numeric strings.
 */
final class TabChangeListener implements TabHost.OnTabChangeListener {

	private PrinofenConnectActivityGroup group;

	TabChangeListener(final PrinofenConnectActivityGroup group) {
		this.group = group;
	}

	@Override
	public final void onTabChanged(final String tabId) {
		// Byte.parseByte accepts only -128..127, so a non-numeric or larger tab id throws
		// NumberFormatException here.
		final byte tab = Byte.parseByte(tabId);

		// Reselecting the current tab does nothing, so selectTab runs only on a real change.
		if (tab != group.currentTab) {
			group.selectTab(tab);
		}
	}
}
