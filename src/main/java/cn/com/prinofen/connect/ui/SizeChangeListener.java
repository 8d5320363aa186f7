package cn.com.prinofen.connect.ui;

public interface SizeChangeListener {
	
	/**
	 * Reports a view's new width and height, then its old width and height.
	 */
	public void onSizeChanged(int w, int h, int oldW, int oldH);
	
}
