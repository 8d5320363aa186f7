/*
 * Keeps the title, summary, icon and time views of one list row, plus the CommentAdapter passed in
 * at construction.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 评论列表项的视图缓存对象
 */
final class SelectionHolder {

	private CommentAdapter adapter;
	TextView title;
	TextView summary;
	ImageView icon;
	TextView time;
	
	/**
	 * 创建新的视图缓存对象的实例
	 * @param adapter 评论适配器
	 */
	SelectionHolder(CommentAdapter adapter) {
		this.adapter = adapter;
	}
}
