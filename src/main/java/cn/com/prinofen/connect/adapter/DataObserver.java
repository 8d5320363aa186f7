package cn.com.prinofen.connect.adapter;

import java.util.Observable;
import java.util.Observer;

final class DataObserver implements Observer {

	private BadgeAdapter adapter;
	
	DataObserver(BadgeAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * data must be the Integer hash of the finished resource. The refresh is posted through the
	 * adapter's Handler, so it runs on that Handler's thread whichever thread calls update.
	 */
	public final void update(Observable observable, Object data) {
		int hash = (Integer) data;
		
		adapter.items.markDone(hash);
		adapter.handler.post(adapter.refreshTask);
	}
}
