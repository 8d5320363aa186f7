/*
 * Caches a feed row's views, including the nested feed's text and picture and the layouts that set
 * each picture's height.
 */
package cn.com.prinofen.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class FriendFeedViewHolder {
    ImageView portrait;
    ImageView picture;
    TextView nick;
    TextView content;
    TextView time;
    TextView source;

    TextView subContent;
    ImageView subPicture;

    View subLayout;

    LinearLayout picLayout;
    LinearLayout subPicLayout;
}
