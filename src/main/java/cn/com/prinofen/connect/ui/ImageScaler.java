/*
 * Produces scaled copies of bitmaps with Bitmap.createBitmap and a filtering Matrix; both methods
 * post-concatenate their scale onto the instance's single matrix.
 */
package cn.com.prinofen.connect.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩小工具类，用于图片大小的缩放
 */
public final class ImageScaler {

	private Matrix matrix;

	public ImageScaler() {
		matrix = new Matrix();
	}

	/**
	 * 缩放位图.
	 *
	 * @param size   the size
	 * @param bitmap the bitmap
	 * @return the bitmap
	 */
	public final Bitmap scaleBitmap(float size, Bitmap bitmap) {
		// Scales about the centre: a size of 0.5 on a 200x100 bitmap gives 100x50.
		float pivotX = bitmap.getWidth() / 2;
		float pivotY = bitmap.getHeight() / 2;
		matrix.postScale(size, size, pivotX, pivotY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public final Bitmap scaleToFit(Bitmap bitmap, int maxLandscapeWidth, int maxPortraitHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 防止图片超宽或者超高, 对宽和高分别做缩放处理
		float heightScale = 640.0F / height;
		float widthScale = 480.0F / width;
		// A bitmap that is too wide uses 480/width on both axes, so 960x320 with limits 480 and
		// 640 gives 480x160. One that is too tall uses 640/height on both. Anything else is
		// stretched to 480x640.
		if (width <= maxLandscapeWidth && width / height <= maxLandscapeWidth / maxPortraitHeight * 2) {
			if (height > maxPortraitHeight || height / width > maxPortraitHeight / maxLandscapeWidth * 2) {
				widthScale = width * 640.0F / height / width;
			}
		} else {
			heightScale = height * 480.0F / width / height;
		}
		matrix.postScale(widthScale, heightScale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

}
