/*
 * Caches the views of one friend_feed_list_item row: TopicFeedsAdapter.getView fills every field
 * after inflating, stores the holder as the row's tag and reuses it for recycled rows.
 */
package cn.com.prinofen.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一条Feed的显示对象，在列表适配器的视图配对时使用
 */
final class FeedViewHolder {
	TextView nick;
	ImageView portrait;
	TextView content;
	TextView time;
	TextView source;
	LinearLayout picLayout;
	ImageView pic;
	TextView subContent;
	ImageView subPic;
	LinearLayout subPicLayout;
	View subLayout;
}
