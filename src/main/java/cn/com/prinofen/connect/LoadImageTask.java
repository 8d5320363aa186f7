/*
 * Compresses an image picked by Uri into PublishActivity.imageBytes, decodes and scales it, and
 * shows the bitmap with its size in the picture area. With no Uri parameter, it re-decodes the
 * bytes already stored, so imageBytes must be set beforehand in that case. After the image is
 * shown, any existing camera file is deleted.
 */
package cn.com.prinofen.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.util.CommonUtils;

final class LoadImageTask extends BackgroundTask {

	private PublishActivity activity;

	LoadImageTask(final PublishActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		final Uri[] uris = (Uri[]) params;
		// The compressed bytes are kept on the activity so onResult can report their size. Without
		// a Uri, or when it gives no image, the earlier imageBytes are kept.
		if (uris.length > 0) {
			byte[] bytes = CommonUtils.compressImageUri(activity,
					uris[0]);
			if (bytes == null)
				return null;
			activity.imageBytes = bytes;
		}

		Bitmap src = BitmapFactory.decodeByteArray(activity.imageBytes, 0,
				activity.imageBytes.length);
		return CommonUtils.scaleBitmap(src);
	}

	@Override
	protected final void onError(final PrinofenException exception) {
		Toast.makeText(activity, exception.describe(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected final void onResult(final Object result) {
		final Bitmap bitmap = (Bitmap) result;
		if (bitmap != null) {
			// The size is shown in K to one decimal place, at 1000 bytes per K: 123456 bytes gives
			// 1234, then 1234 / 10.0 = 123.4 K.
			int bytes = activity.imageBytes.length / 100;
			activity.picNameView.setText(String.format("文件大小：%1$s K",String.valueOf(bytes / 10.0)));
			activity.picImageView.setImageBitmap(bitmap);
			// The camera file is removed only after its image is shown, because imageBytes already
			// holds the compressed data.
			if (activity.cameraFile != null && activity.cameraFile.exists()) {
				activity.cameraFile.delete();
			}
			activity.refreshPicLayout();
			activity.extraLayout.setVisibility(android.view.View.VISIBLE);
			activity.picLayout.setVisibility(android.view.View.VISIBLE);

			if (activity.cameraFile != null && activity.cameraFile.exists()) {
				activity.cameraFile.delete();
			}
		}
	}
}
