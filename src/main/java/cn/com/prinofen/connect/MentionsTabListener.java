/*
 * Selects tab 1 of the group's tab host; if tab 1 is already current, the current activity, which
 * must be a ConnectTabActivityItem, is refreshed first.
 */
package cn.com.prinofen.connect;

import android.view.View;

final class MentionsTabListener implements View.OnClickListener {
    private PrinofenConnectActivityGroup group;

    MentionsTabListener(PrinofenConnectActivityGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        if (1 == this.group.currentTab.byteValue()) {
            ((ConnectTabActivityItem)(this.group.getLocalActivityManager().getCurrentActivity())).refresh();
        }
        this.group.tabHost.setCurrentTab(1);
    }
}
