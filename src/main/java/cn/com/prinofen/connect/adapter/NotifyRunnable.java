/*
 * Runs notifyDataSetChanged on a BaseFeedAdapter, so the refresh can be posted to a Handler.
 */
package cn.com.prinofen.connect.adapter;

/**
 * 刷新列表界面的任务
 */
 final class NotifyRunnable implements Runnable {
		
	 private BaseFeedAdapter adapter;
		
	 NotifyRunnable(BaseFeedAdapter adapter) {
			this.adapter = adapter;
		}

		public final void run() {
			adapter.notifyDataSetChanged();
		}
	}
