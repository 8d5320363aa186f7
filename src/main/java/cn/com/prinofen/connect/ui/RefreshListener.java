package cn.com.prinofen.connect.ui;

import cn.com.prinofen.connect.error.PrinofenException;

/**
 * A thrown PrinofenException is shown as a toast, and the header still collapses.
 */
public interface RefreshListener {

	/**
	 * 触发刷新事件
	 */
	void onRefresh() throws PrinofenException;
}
