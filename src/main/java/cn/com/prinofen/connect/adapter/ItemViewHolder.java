/*
 * Holds one service row's checkbox, name and icon views, together with the ServiceListAdapter that
 * created the holder.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项视图容器
 * 
 *
 */
final class ItemViewHolder {
	
	private ServiceListAdapter adapter;
	
	ItemViewHolder(ServiceListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public CheckBox checkBox;
	public TextView name;
	public ImageView icon;

}
