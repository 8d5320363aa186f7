/*
 * Calls the refresh listener. On success it posts resetTask, on PrinofenException it sends the
 * message as a toast, and in both cases it sends message 2 to collapse the header and clear
 * loading.
 */
package cn.com.prinofen.connect.ui;

import cn.com.prinofen.connect.error.PrinofenException;

final class HeaderRefreshTask implements Runnable {

	private ConnectListView listView;

	private final RefreshListener listener;

	HeaderRefreshTask(ConnectListView listView, RefreshListener listener) {
		this.listView = listView;
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			listener.onRefresh();
			listView.handler.post(listView.resetTask);
		} catch (PrinofenException e) {
			listView.handler.obtainMessage(7, e.describe()).sendToTarget();
		}
		listView.handler.sendEmptyMessage(2);
	}

}
