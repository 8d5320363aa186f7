/*
 * Publishes from PublishActivity in the background, with the API call chosen by publishType. Type
 * 30 posts a feed with the enabled services and an optional uploaded photo, 31 forwards the
 * activity's feed, 32 and 33 comment on it, and 34 and 35 post plain text. The first string
 * parameter is always the text. A successful call updates activity.feed or its counters and logs
 * an analytics event through MobclickAgent. doInBackground returns activity.feed, and onResult
 * places it in the result intent before finishing the activity.
 */
package cn.com.prinofen.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ApiResult;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.Photo;
import cn.com.prinofen.connect.model.ResponseParser;

import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

// 发布动态、转发、评论和回复
final class PublishFeedTask extends BackgroundTask {
	private PublishActivity activity;

	PublishFeedTask(PublishActivity activity) {
		this.activity = activity;
	}

	/**
	 * Joins the ids of enabled services with commas, so the first flag prevents a leading comma;
	 * e.g. enabled 3 and 7 with disabled 5 give "3,7". It returns null rather than "" when the
	 * list is empty or no service is enabled.
	 */
	private static String joinServiceIds(List<BindingService> bindingServiceList) {//list拼接成以逗号分隔的字符串
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		Iterator<BindingService> iterator = bindingServiceList.iterator();
		while (iterator.hasNext()) {
			BindingService bindingService = iterator.next();
			if (bindingService.isEnabled()) {
				if (first) {
					first = false;
				} else {
					builder.append(',');
				}
				builder.append(bindingService.getServiceId());
			}
		}
		if (builder.length() > 0) {
			return builder.toString();
		} else {
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		// The parameters must be a String[] with the text at index 0.
		String[] strs = (String[]) objects;
		ResponseParser<Feed> responseParser;
		// A type outside 30 to 35 matches no case and returns activity.feed unchanged.
		switch (this.activity.publishType) {
		case 34:
			responseParser=this.activity.application.getApi().publishFeed(strs[0], null, null, null,
					null);
			if (responseParser.isCreated()) {
				this.activity.feed = responseParser.getResult();
				MobclickAgent.onEvent(activity, "feed_handler", "publish_feed");
			} else {
				// On failure the feed is cleared, so onResult gets null and the intent carries no
				// extra.
				this.activity.feed = null;
			}
			break;
		case 35:
			responseParser=this.activity.application.getApi().publishFeed(strs[0], null, null, null,
					null);
			if (responseParser.isCreated()) {
				this.activity.feed = responseParser.getResult();
				MobclickAgent.onEvent(activity, "feed_handler", "publish_feed");
			} else {
				this.activity.feed = null;
			}
			break;
		case 31:
			// A forward leaves activity.feed as the original feed and only increments its forward
			// count.
			responseParser= this.activity.application.getApi().publishForward(
					this.activity.feed.getFeedId(), strs[0]);
			if (responseParser.isCreated() && responseParser.getResult() != null) {
				this.activity.feed.setForwardCount(this.activity.feed
						.getForwardCount() + 1);
				MobclickAgent.onEvent(activity, "feed_handler", "publish_forward");
			}
			break;
		case 32:
			// Comment (32) and reply (33) make the same call and differ only in the event label.
			if (this.activity.application.getApi().publishComment(
					this.activity.feed.getFeedId(),
					this.activity.application.getLoginInfo().getUserId(),
					strs[0])) {
				this.activity.feed
						.setCommentCount(this.activity.feed
								.getCommentCount() + 1);
				MobclickAgent.onEvent(activity, "feed_handler", "publish_comment");
			}
			break;
		case 33:
			if (this.activity.application.getApi().publishComment(
					this.activity.feed.getFeedId(),
					this.activity.application.getLoginInfo().getUserId(),
					strs[0])) {
				this.activity.feed
						.setCommentCount(this.activity.feed
								.getCommentCount() + 1);
				MobclickAgent.onEvent(activity, "feed_handler", "publish_reply");
			}
			break;
		case 30:
			// The photo is uploaded only when image bytes exist; if the upload fails, the text is
			// still posted with the same service list and no image.
			if (this.activity.imageBytes != null) {
				ResponseParser<Photo> photoParser = this.activity.application
						.getApi().publishPhoto(
								new ByteArrayInputStream(
										this.activity.imageBytes));
				if (photoParser != null && photoParser.isCreated()
						&& photoParser.getResult() != null) {
					Photo photo = photoParser.getResult();
					responseParser = this.activity.application.getApi().publishFeed(
							strs[0],
							joinServiceIds(this.activity.bindingServices),
							photo.getPermalink(),
							photo.getThumbnail().getUrl(),
							photo.getImageUrl());
				} else {
					responseParser = this.activity.application.getApi().publishFeed(
							strs[0],
							joinServiceIds(this.activity.bindingServices),
							null, null, null);
				}
			} else {
				responseParser = this.activity.application.getApi().publishFeed(
						strs[0],
						joinServiceIds(this.activity.bindingServices), null,
						null, null);
			}

			if (responseParser.isCreated()) {
				this.activity.feed = responseParser.getResult();
				MobclickAgent.onEvent(activity, "feed_handler", "publish_feed");
			} else {
				this.activity.feed = null;
			}
			break;
		}
		return this.activity.feed;
	}

	@Override
	protected final void onError(PrinofenException e) {
		Toast.makeText(this.activity, e.describe(), Toast.LENGTH_SHORT).show();
		e.printStackTrace();
		System.out.print(e.getMessage());
		this.activity.dismissDialog(10002);
	}

	@Override
	protected final void onResult(Object o) {
		// The result is the feed from doInBackground; it is cast to ApiResult and then to
		// Parcelable for the extra keyed "PublishActivity". RESULT_OK is set even when it is null.
		ApiResult result = (ApiResult) o;
		this.activity.dismissDialog(10002);
		Intent intent = new Intent();
		if (null != result) {
			intent.putExtra("PublishActivity",
					(Parcelable) result);
		}
		this.activity.setResult(Activity.RESULT_OK, intent);
		this.activity.finish();
	}
}
