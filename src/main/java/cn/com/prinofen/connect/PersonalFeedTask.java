/*
 * Fetches the shown user's feeds in the background and puts a summary of the first feed into
 * newInfoView, or a placeholder text when there are none. Each result increments the activity's
 * shared finishedLoads counter and passes it to onTaskFinished. This ties this load to the detail
 * screen's other loads.
 */
package cn.com.prinofen.connect;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Feed;

import java.util.ArrayList;
import java.util.List;

public final class PersonalFeedTask extends BackgroundTask {
	private PersonnalDetailActivity activity;
	
    protected PersonalFeedTask(PersonnalDetailActivity activity) {
		super();
		this.activity = activity;
	}


	@Override
	protected final Object doInBackground(Object... params) {
		List<Feed> feeds = new ArrayList<Feed>();
		// The empty list built above is replaced by the API's result.
		feeds = (List<Feed>) this.activity.application.getApi().getUserFeeds(
				this.activity.userId, null, 1);

		return feeds;
	}

	@Override
	protected final void onError(PrinofenException e) {
		// Failures only show a toast; finishedLoads is left unchanged.
		Toast.makeText(this.activity, e.describe(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onResult(Object result) {
		List<Feed> feeds = (List<Feed>) result;
		// finishedLoads is incremented in both branches, so a load counts whether or not
		// feeds came back.
		if (null != feeds && feeds.size() > 0) {
			this.activity.finishedLoads++;
			Feed feed = feeds.get(0);
			SpannableStringBuilder sBuilder = feed.getSummaryText();
			// When the first feed wraps another Feed, that feed's summary is appended on a new
			// line; e.g. summaries "A" and "B" show as "A", newline, "B".
			if (feed.getObject() instanceof Feed) {
				sBuilder.append("\n");
				Feed forwardedFeed = (Feed) feed.getObject();
				sBuilder.append(forwardedFeed.getSummaryText());
			}
			this.activity.newInfoView.setText(sBuilder);
			PersonnalDetailActivity.onTaskFinished(this.activity,
					this.activity.finishedLoads);

		} else {
			this.activity.finishedLoads++;
			// Reached for a null or empty result.
			this.activity.newInfoView.setText("还没有最新动态");
			PersonnalDetailActivity.onTaskFinished(this.activity,
					this.activity.finishedLoads);
		}
	}
}
