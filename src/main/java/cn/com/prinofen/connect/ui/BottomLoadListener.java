/*
 * Callback that BottomLoadTask runs; a thrown PrinofenException is shown as a toast.
 */
package cn.com.prinofen.connect.ui;

import cn.com.prinofen.connect.error.PrinofenException;

public interface BottomLoadListener {

	/**
	 * 滑动到底部时触发加载
	 *
	 * @param position 列表中最后一项的位置
	 */
	void onBottomLoad(int position) throws PrinofenException;
}
