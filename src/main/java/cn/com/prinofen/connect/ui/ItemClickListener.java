package cn.com.prinofen.connect.ui;

import android.view.View;

/**
 * index is the list position minus 2, as ConnectListView passes it.
 */
public interface ItemClickListener {

	/**
	 * 当列表项被点击时将会触发的方法.
	 *
	 * @param view  点击的列表item视图
	 * @param index 在列表中的指引.
	 */
	void onItemClick(View view, int index);
}
