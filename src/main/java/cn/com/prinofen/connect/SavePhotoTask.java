/*
 * Saves the first ConnectResource parameter to the gallery through the resource manager and toasts
 * the returned path. A null or empty parameter array returns null, and a null path shows no toast.
 * Errors show the exception description.
 */
package cn.com.prinofen.connect;

import android.os.SystemClock;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.api.BackgroundTask;

final class SavePhotoTask extends BackgroundTask {

	private ImageSwitcherActivity activity;

	SavePhotoTask(final ImageSwitcherActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		final ConnectResource[] resources = (ConnectResource[]) params;
		if (resources != null && resources.length > 0) {
			final ConnectResource resource = resources[0];
			// The file name is formatted with %1$o, so the milliseconds since boot appear in
			// octal: 1000 is written as 1750.
			return activity.app.getResourceManager().saveToGallery(
					resource,
					String.format("juxiang-%1$o.jpg",
							SystemClock.elapsedRealtime()));
		}

		return null;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Toast.makeText(activity, exception.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(final Object result) {
		final String filePath = (String) result;
		if (filePath != null) {
			Toast.makeText(activity, String.format("保存成功 %1$s", filePath),
					Toast.LENGTH_LONG).show();
		}
	}
}
