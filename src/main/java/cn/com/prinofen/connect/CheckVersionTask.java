/*
 * Fetches the system config through the API and stores it on MoreActivity as updateInfo. It then
 * swaps dialogs: 100 is dismissed, and either 101 or 102 is shown, depending on the returned
 * version. onError has no body, so it dismisses no dialog.
 */
package cn.com.prinofen.connect;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectTarget;
import cn.com.prinofen.connect.api.BackgroundTask;

final class CheckVersionTask extends BackgroundTask {

	private MoreActivity activity;

	CheckVersionTask(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Stored on the activity as well as returned, so MoreActivity can read the config after
		// the task.
		activity.updateInfo = activity.app.getApi().getSysConfig();
		return activity.updateInfo;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		
	}

	@Override
	protected final void onResult(final Object result) {
		final ConnectTarget target = (ConnectTarget) result;
		// Dialog 100 is always dismissed. A version above 15 shows dialog 101, and anything else,
		// including a null target, shows 102.
		if (target != null
				&& 15 < target
						.getVersion()) {
			activity.dismissDialog(100);
			activity.showDialog(101);
		}
		else {
			activity.dismissDialog(100);
			activity.showDialog(102);
		}
	}
}
