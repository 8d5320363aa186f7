/*
 * Callback that TopLoadTask runs, always with position 0; exceptions become toasts.
 */
package cn.com.prinofen.connect.ui;

import cn.com.prinofen.connect.error.PrinofenException;

public interface TopLoadListener {

	/**
	 * 触发顶部加载
	 *
	 * @param position 加载的起始位置
	 */
	void onTopLoad(int position) throws PrinofenException;
}
