/*
 * Zooms the image in by one step per click, up to step 3, while a scaled bitmap exists and is
 * under 5000 pixels high. Each step sets scaledBitmap from the original bitmap at factor 1.25.
 * Every step re-enables zoom-out, and zoom-in is disabled on reaching step 3.
 */
package cn.com.prinofen.connect;

import android.view.View;

// 放大
final class ZoomInListener implements View.OnClickListener {
	private ImageSwitcherActivity activity;

	ZoomInListener(ImageSwitcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.scaledBitmap != null && activity.zoomSteps < 3
				&& activity.scaledBitmap.getHeight() < 5000) {
			activity.zoomControls.setEnabled(true);
			activity.zoomControls.setIsZoomOutEnabled(true);
			// The step counter advances even when the original bitmap is null.
			activity.zoomSteps++;
			if (activity.bitmap != null) {
				activity.scaledBitmap = activity.imageHelper.scaleBitmap(1.25F,
						activity.bitmap);
				activity.imageView.setImageBitmap(activity.scaledBitmap);
				if (activity.zoomSteps == 3)
					activity.zoomControls.setIsZoomInEnabled(false);
			}
		}
	}
}
