/*
 * Handles a three-item menu for a comment in MyselfCommentsListActivity. Item 0 opens
 * PublishActivity to reply, item 1 views the commenter's user URI with ACTION_VIEW, and item 2
 * loads the comment's feed and opens its detail screen. Any other item does nothing.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.Author;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.Feed;

final class CommentMenuListener implements DialogInterface.OnClickListener {

	private final Comment comment;

	private MyselfCommentsListActivity activity;

	CommentMenuListener(final MyselfCommentsListActivity activity,
			final Comment comment) {
		this.activity = activity;
		this.comment = comment;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		switch (item) {
		case 0: { // 回复这条评论
			Intent intent = new Intent();
			intent.setClass(activity, PublishActivity.class);
			intent.putExtra("PublishActivity", comment.getFeedId());
			final Author author = new Author();
			// Integer.valueOf throws NumberFormatException when the comment's user id is not a
			// decimal integer.
			author.setUserId(Integer.valueOf(comment.getUserId()));
			author.setName(comment.getUserName());
			intent.putExtra("COMMENT_AUTHOR", author);
			// Type 33 goes with the COMMENT_AUTHOR extra, while PublishCommentClickListener uses
			// 32 for a plain feed comment.
			intent.putExtra("PublishType", 33);
			this.activity.startActivity(intent);
			break;
		}
		case 1: { // 给他发消息
			final Uri userUri = Uri.withAppendedPath(
					Uri.parse("prinofen://cn.com.prinofen.connect/user/"),
					comment.getUserId());
			final Intent imIntent = new Intent(Intent.ACTION_VIEW, userUri);
			imIntent.setData(userUri);
			this.activity.startActivity(imIntent);
			break;
		}
		case 2: { // 查看原文
			Feed feed = null;
			// The feed is fetched synchronously inside onClick. On failure the error is toasted
			// and feed stays null, so the break below skips the detail screen.
			try {
				feed = activity.app.getApi().getSingleFeed(
						comment.getFeedId());
			}
			catch (PrinofenException e) {
				e.printStackTrace();
				Toast.makeText(activity, e.describe(), Toast.LENGTH_SHORT).show();
			}
			if (feed == null) {
				break;
			}
			final Intent detailIntent = new Intent(activity,
					FeedDetailActivity.class);
			detailIntent.putExtra(
					"FeedDetailActivity", feed);
			this.activity.startActivity(detailIntent);
			break;
		}
		default:
			break;
		}
	}

}
