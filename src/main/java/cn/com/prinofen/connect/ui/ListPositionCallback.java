package cn.com.prinofen.connect.ui;

public interface ListPositionCallback {
	
	/**
	 * Reports the list's first index, item counts and total count.
	 */
	public void onPositionUpdate(int headIndex , int itemCount,int visibleItem,int totalCount);
	
}
