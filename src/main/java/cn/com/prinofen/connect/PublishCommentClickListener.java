/*
 * Opens PublishActivity to comment on CommentListActivity's feed. It passes the feed and
 * PublishType 32, requests a result with code 32, and then finishes the list screen.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

final class PublishCommentClickListener implements View.OnClickListener {

	private CommentListActivity activity;

	PublishCommentClickListener(final CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent();
		intent.setClass(activity, PublishActivity.class);
		intent.putExtra("PublishActivity", activity.feed);
		intent.putExtra("PublishType", 32);
		this.activity.startActivityForResult(intent, 32);
		this.activity.finish();
	}
}
