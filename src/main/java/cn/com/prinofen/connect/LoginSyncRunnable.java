/*
 * Clears cached friends and feeds from local storage and then resets the application session, so a
 * new login starts without the previous user's data.
 */
package cn.com.prinofen.connect;

import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Friend;

final class LoginSyncRunnable implements Runnable {
	private ConnectLoginActivity activity;

	LoginSyncRunnable(final ConnectLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.getPrinofenApp().getLocalDataManager().deleteAll(Friend.class);
		this.activity.getPrinofenApp().getLocalDataManager().deleteAll(Feed.class);
		this.activity.getPrinofenApp().resetSession();
	}

}
