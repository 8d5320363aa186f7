/*
 * Loads one feed by the id passed as the first task parameter, stores it as activity.feed and
 * shows it. On error, the progress bar and the content view are hidden and the description is
 * toasted. A null feed changes nothing.
 */
package cn.com.prinofen.connect;

import android.view.View;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.api.BackgroundTask;

final class FeedLoadTask extends BackgroundTask {

	private FeedDetailActivity activity;

	FeedLoadTask(final FeedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// The caller must pass a String array whose first element is the feed id.
		return activity.app.getApi()
				.getSingleFeed(((String[]) params)[0]);
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		activity.progressBar.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.GONE);

		Toast.makeText(activity, exception.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(final Object result) {
		final Feed feed = (Feed) result;
		if (feed != null) {
			activity.feed = feed;
			activity.showFeed(feed);
		}
	}
}
