/*
 * Remembers a list position. When its view is clicked, it stores that position as the
 * BindingServiceAdapter's selectedIndex and then asks the adapter to show the unbind dialog for
 * it.
 */
package cn.com.prinofen.connect.adapter;

import android.view.View;

/**
 * 绑定服务列表项的点击事件监听器
 */
final class PositionClickListener implements View.OnClickListener {

	
	private BindingServiceAdapter adapter;
	/** 点击项的位置**/
	private final int position;
	
	/**
	 * 创建新的点击监听器对象
	 * @param adapter 绑定服务适配器
	 * @param position 位置
	 */
	PositionClickListener(BindingServiceAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		adapter.selectedIndex = position;
		adapter.showUnbindDialog(position);
	}
}
