/*
 * Touch listener that returns true for every event, so the view it is set on reports all touches
 * as handled.
 */
package cn.com.prinofen.connect.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费所有触摸事件的监听器
 */
final class TouchConsumer implements View.OnTouchListener {

	private BadgeAdapter adapter;
	/**
	 * 创建新的触摸监听器对象
	 * @param adapter 适配器
	 */
	TouchConsumer(BadgeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
