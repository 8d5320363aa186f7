/*
 * Bundles the views of one feed row, including an inner sub-layout and its picture row, as
 * package-visible fields with no behavior.
 */
package cn.com.prinofen.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一条Feed的显示对象，在列表适配器的视图配对时使用
 */
final class CommentItemHolder {
	TextView nick;
	ImageView portrait;
	TextView content;
	TextView time;
	TextView source;
	LinearLayout picLayout;
	ImageView pic;
	TextView subContent;
	LinearLayout subPicLayout;
	View subLayout;
}
