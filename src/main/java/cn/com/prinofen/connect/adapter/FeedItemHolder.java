/*
 * Holds the view references of one feed row, with separate thumbnail, summary and image row fields
 * for forwarded content.
 */
package cn.com.prinofen.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class FeedItemHolder {
	ImageView avatar;
	ImageView thumbnail;
	TextView publishTime;
	ImageView forwardThumbnail;
	TextView nickname;
	TextView summary;
	TextView forwardSummary;
	TextView source;
	View container;
	LinearLayout imageRow;
	LinearLayout forwardImageRow;

}
