/*
 * Zooms the image out by one step per click, down to step -3, setting scaledBitmap from the
 * original bitmap at factor 0.8. Every step re-enables zoom-in, and zoom-out is disabled on
 * reaching -3.
 */
package cn.com.prinofen.connect;

import android.view.View;

// 缩小
final class ZoomOutListener implements View.OnClickListener {
	private ImageSwitcherActivity activity;

	ZoomOutListener(ImageSwitcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.zoomSteps > -3) {
			activity.zoomControls.setEnabled(true);
			activity.zoomControls.setIsZoomInEnabled(true);
			// The step counter moves even when the original bitmap is null.
			activity.zoomSteps--;
			if (activity.bitmap != null) {
				activity.scaledBitmap = activity.imageHelper.scaleBitmap(0.8F,
						activity.bitmap);
				activity.imageView.setImageBitmap(activity.scaledBitmap);
				if (activity.zoomSteps == -3)
					activity.zoomControls.setIsZoomOutEnabled(false);
			}
		}
	}
}
