/*
 * LinearLayout that forwards each size change, after the platform's own handling, to at most one
 * listener; a later setSizeChangeListener replaces the earlier one.
 */
package cn.com.prinofen.connect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
	private SizeChangeListener sizeChangeListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setSizeChangeListener(SizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	/**
	 * 当前View的尺寸发生变化时调用, 并通知监听器
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged(w, h, oldW, oldH);
		}
	}
}
