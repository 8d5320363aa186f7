/*
 * Runnable whose run tells its BindingServiceAdapter to redraw through notifyDataSetChanged, so a
 * refresh can be queued like any other task.
 */
package cn.com.prinofen.connect.adapter;

/**
 * 绑定服务列表的刷新任务
 */
final class ServiceRefresher implements Runnable {

	private BindingServiceAdapter adapter;
	
	/**
	 * 创建新的绑定服务刷新器的对象
	 * @param adapter 绑定服务适配器
	 */
	ServiceRefresher(BindingServiceAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}

}
