/*
 * Wraps a BadgeAdapter's notifyDataSetChanged call in a Runnable, so the refresh can be handed to
 * anything that runs Runnables.
 */
package cn.com.prinofen.connect.adapter;

/**
 * 刷新列表的任务
 */
final class FeedRefresher implements Runnable {

	private BadgeAdapter adapter;
	/**
	 * 创建新的刷新器的实例
	 * @param adapter 适配器
	 */
	FeedRefresher(BadgeAdapter adapter) {
		this.adapter  = adapter;
	}
	
	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}

}
