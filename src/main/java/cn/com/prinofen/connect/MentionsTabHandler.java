package cn.com.prinofen.connect;

import android.os.Handler;
import android.os.Message;

/**
 * Only message 80 is acted on. It clears the unread count of tab 1 in the parent group.
 */
final class MentionsTabHandler extends Handler {

	private MentionsMeListActivity activity;

	MentionsTabHandler(final MentionsMeListActivity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// The parent must be a PrinofenConnectActivityGroup or the cast throws ClassCastException.
		if (msg.what == 80) {
			((PrinofenConnectActivityGroup) activity
					.getParent())
					.setUnreadCount(1, 0);
		}
		super.handleMessage(msg);
	}

}
