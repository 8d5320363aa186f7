package cn.com.prinofen.connect.ui;

/**
 * Tells whether the list may currently be pulled.
 */
public interface PullCheck {

	/**
	 * Return true to allow pulling the list, false to block it.
	 */
	public boolean canPull();
	
}
