package cn.com.prinofen.connect.ui;

/**
 * Callback told when the list's scroll state changes.
 */
public interface ListScrollCallback {

	/**
	 * Passes the scroll state, the first visible item minus two and the visible count. After a
	 * refresh, the list passes the idle state and count 3.
	 */
	public void onScrollStateChanged(int scrollState, int firstVisible,
			int visibleCount);

}
