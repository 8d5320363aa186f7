/*
 * Sends a like for the feed open in FeedDetailActivity. On success it raises the feed's local
 * favour count by one, and onResult then writes that count into favCountView. A false result
 * leaves the count unchanged and shows a toast saying the feed seems already liked. Errors show
 * the exception description.
 */
package cn.com.prinofen.connect;

import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.api.BackgroundTask;

import com.mobclick.android.MobclickAgent;

final class FavoriteFeedTask extends BackgroundTask {

	private FeedDetailActivity activity;

	FavoriteFeedTask(final FeedDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean result = activity.app.getApi().publishFavFeed(
				activity.feed.getFeedId());
		// The count is incremented locally rather than refetched, so the view shows the previous
		// count plus one.
		if (result) {
			activity.feed.setFavourCount(activity.feed.getFavourCount() + 1);
		}
		return result;
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Toast.makeText(activity, exception.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(final Object result) {
		if (!(Boolean) result) {
			Toast.makeText(activity, "你好像“赞”过了", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(activity, "赞+1", Toast.LENGTH_SHORT).show();
			MobclickAgent.onEvent(activity, "feed_handler",
					"fav_feed");
			activity.favCountView.setText(String
					.valueOf(activity.feed.getFavourCount()));
		}
	}
}
