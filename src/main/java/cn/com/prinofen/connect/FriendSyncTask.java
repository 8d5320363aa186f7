/*
 * Replaces the locally stored friend list with a fresh copy from the API, then removes dialog 0
 * from the preferences screen. The first String in params is passed to getFriends. A null result
 * leaves the stored friends untouched, and errors are toasted.
 */
package cn.com.prinofen.connect;

import android.widget.Toast;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Friend;

import java.util.List;

final class FriendSyncTask extends BackgroundTask {
	private ConnectPreferences preferences;

	FriendSyncTask(ConnectPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The caller must pass a String[] as the varargs array itself with at least one element;
		// otherwise the cast or args[0] throws.
		String[] args = (String[]) params;
		List<Friend> friends = preferences.app.getApi()
				.getFriends(args[0]);
		if (friends != null) {
			// Delete first, then insert, so the stored set ends up matching the server's list
			// exactly.
			preferences.app.getLocalDataManager().deleteAll(Friend.class);
			preferences.app.getLocalDataManager().insertAll(friends);
		}
		return null;
	}

	@Override
	protected final void onError(PrinofenException e) {
		Toast.makeText(preferences, e.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(Object result) {
		preferences.removeDialog(0);
	}

}
