package cn.com.prinofen.connect.ui;

/**
 * Callback asked to scroll the list to a position after a refresh.
 */
public interface ListScrollCallback {

	/**
	 * After a refresh, the list passes head 0, its first visible item minus two, and flag 3.
	 */
	public void scrollToPosition(int head, int end,
			int flag);

}
