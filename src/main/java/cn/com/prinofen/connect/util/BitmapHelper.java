/*
 * Turns bitmaps into avatar images: scale squeezes any bitmap to 48 by 48 pixels, roundCorners
 * redraws it with rounded corners, and roundBitmap and toPortrait chain the two steps.
 */
package cn.com.prinofen.connect.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class BitmapHelper {

	/** 头像统一边长 */
	private static final int PORTRAIT_SIZE = 48;

	/**
	 * 缩放为头像大小
	 */
	public static Bitmap scale(Bitmap bitmap) {
		// The aspect ratio is not kept, and filtering smooths the resampled pixels.
		return Bitmap.createScaledBitmap(bitmap, PORTRAIT_SIZE, PORTRAIT_SIZE, true);
	}

	/**
	 * 圆角处理，圆角半径为短边的八分之一
	 */
	public static Bitmap roundCorners(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP paints each source pixel at its own position. Drawing only the rounded rectangle
		// leaves the corners transparent on the ARGB_8888 output.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// For a 48 by 48 portrait the radius is 48 / 8 = 6 pixels.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}

	public static Bitmap roundBitmap(Bitmap bitmap) {
		return roundCorners(scale(bitmap));
	}

	/**
	 * 详情页作者头像
	 */
	public static Bitmap toPortrait(Bitmap bitmap) {
		return roundBitmap(bitmap);
	}
}
