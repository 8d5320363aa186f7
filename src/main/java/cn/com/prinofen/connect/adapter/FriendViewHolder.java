/*
 * Caches a friend row's avatar and name views; FriendsListAdapter stores it as the row's tag.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class FriendViewHolder {
	
	ImageView avatar;
	TextView name;

}
