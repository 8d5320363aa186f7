/*
 * Dialog click handler that runs the same way for whichever button triggered it, since which is
 * not read. It submits an UnbindTask through the adapter's app, records an unbinding_service
 * analytics event with the description of the BindingService at the stored position, then
 * refreshes the adapter.
 */
package cn.com.prinofen.connect.adapter;

import android.content.DialogInterface;

import com.mobclick.android.MobclickAgent;

import cn.com.prinofen.connect.model.BindingService;

/**
 * 绑定服务页面的解绑动作的点击事件监听器
 */
final class UnbindClickListener implements DialogInterface.OnClickListener {

	
	private BindingServiceAdapter adapter;
	/** 当前点击项的位置**/
	private final int position;
	
	/**
	 * 创建新的解绑监听器对象
	 * @param adapter 绑定服务适配器
	 * @param position 位置
	 */
	UnbindClickListener(BindingServiceAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.app.submitTask(new UnbindTask(adapter));
		//解绑事件统计
		MobclickAgent.onEvent(adapter.context, "unbinding_service",
				((BindingService) adapter.dataList.get(position)).getDescription());
		adapter.notifyDataSetChanged();
	}

}
