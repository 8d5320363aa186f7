/*
 * Clears the resource manager's cache and the app's user data through the ConnectPreferences' app,
 * then removes dialog 0 from the preferences screen in onResult. Errors are shown as a short toast
 * with the exception's description.
 */
package cn.com.prinofen.connect;

import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.api.BackgroundTask;

final class ClearCacheTask extends BackgroundTask {

	private ConnectPreferences preferences;

	ClearCacheTask(final ConnectPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		preferences.app.getResourceManager().clear();
		preferences.app.clearUserData();

		return null;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Toast.makeText(preferences, exception.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(final Object result) {
		preferences.removeDialog(0);
	}
}
