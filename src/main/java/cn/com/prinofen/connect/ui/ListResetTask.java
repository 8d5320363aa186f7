package cn.com.prinofen.connect.ui;

import android.graphics.Color;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

/**
 * Refreshes the wrapped adapter, resets the pull state and reports the list as idle over the
 * rows around the top, so that their images load.
 */

final class ListResetTask implements Runnable {

	private ConnectListView listView;

	ListResetTask(ConnectListView listView) {
		this.listView = listView;
	}
	
	@Override
	public final void run() {
		// Does nothing unless the adapter is wrapped with header or footer views.
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter();
			adapter.notifyDataSetChanged();
			listView.pulling = false;
			listView.pullDistance = 0;
			if (listView.scrollStateListener != null) {
				// The reported rows start two rows above the first visible row. When that is negative
				// it is clamped. Example: firstVisibleItem 1 gives adjust -1, so firstVisibleItem
				// becomes 2 and the first reported row is 0.
				int adjust = listView.firstVisibleItem - 2;
				if (adjust < 0) {
					listView.visibleItemCount += adjust;
					listView.firstVisibleItem -= adjust;
				}
				listView.scrollStateListener.onScrollStateChanged(
						AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
						listView.firstVisibleItem - 2,
						3);
			}
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(ConnectListView.TAG, String.valueOf(listView.getLastVisiblePosition()));
			// An empty adapter leaves itemCount and the background unchanged.
			if (adapter.getCount() > 0) {
				listView.itemCount = adapter.getCount();
				listView.setBackgroundColor(Color.WHITE);
			}
		}
	}

}
