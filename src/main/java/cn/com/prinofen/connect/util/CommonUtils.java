/*
 * Static helpers that keep no instance state except one shared date formatter with pattern
 * yyyy-MM-dd HH:mm:ss, so text from formatDate can be read back by parseDate. encodeId and
 * decodeId are a pair over CODE_CHARS that turn a long into 13 characters and back.
 * compressImageUri first gets the image size through readImageBounds, then opens the URI again to
 * decode the pixels at a reduced scale.
 */
package cn.com.prinofen.connect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtils {

	/**
	 * 日期格式化器。
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 返回指定字符的种类。
	 * 
	 * @param c
	 *            要判断的字符。
	 * @return 若为英文字符（A-Z、a-z），返回 0 ；若为数字（0-9），返回 1 ；其它，返回 -1 。
	 */
	public static int charKind(int c) {
		// Compares ASCII codes: 65–90 is A–Z, 97–122 is a–z and 48–57 is 0–9. For example '7' (55)
		// gives 1, while '_' (95) and any non-ASCII letter give -1.
		return c >= 65 && c <= 90 ? 0 : c >= 97 && c <= 122 ? 0 : c >= 48 && c <= 57 ? 1 : -1;
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变。
	 * 
	 * @param context
	 *            用于获取屏幕密度的Context。
	 * @return 转换后的px值。
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dipValue * scale + 0.5F);
	}

	/**
	 * 按比例压缩图片。
	 * 
	 * @param bitmap
	 *            要处理的原图。
	 * @return 处理后的新图。
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		// The bitmap comes back unchanged only when it is under both 100 wide and 75 high; any
		// other bitmap is shrunk to fit 100x75 and keeps its ratio.
		if (bitmap.getWidth() < 100 && bitmap.getHeight() < 75)
			return bitmap;
		int width = 100;
		int height = 75;
		// Cross-multiplying compares the aspect ratios without division. A 400x200 bitmap gives
		// 30000 > 20000, so the width stays 100 and the height becomes 200*100/400 = 50.
		if (bitmap.getWidth() * 75 > bitmap.getHeight() * 100) {
			height = bitmap.getHeight() * 100 / bitmap.getWidth();
		} else {
			width = bitmap.getWidth() * 75 / bitmap.getHeight();
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	/**
	 * 计算生日并返回星座名称。
	 * 
	 * @param month
	 *            生日的月份。
	 * @param day
	 *            生日的日期。
	 * @return 星座名称。
	 */
	public static String getConstellation(int month, int day) {
		final String constellationArray[] = { "魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座",
				"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
		// Each entry is the last day of that month, starting with January, that still belongs to
		// the previous sign. Month must be 1 to 12, or this lookup throws
		// ArrayIndexOutOfBoundsException.
		final int constellationEdgeDay[] = { 20, 18, 20, 20, 20, 21, 22, 22, 22,
				22, 21, 21 };
		int index = month;
		// A day on or before the edge day steps back one slot: March 15 gives index 2 and March 25
		// stays at 3. The first name is repeated at slot 12, so December 25 (past 21) wraps to it.
		if (day <= constellationEdgeDay[index - 1]) {
			index = index - 1;
		}
		return index >= 0 ? constellationArray[index]
				: constellationArray[11];
	}

	/**
	 * There are 32 symbols, so each 5-bit value from 0 to 31 is the index of exactly one of them.
	 */
	private static final char[] CODE_CHARS = { '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
			'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * 根据经过确认的ID构造出短ID。
	 * 
	 * @param id
	 *            要构造短ID的原始ID。
	 * @return 构造好的短ID。
	 */
	public static String encodeId(long id) {
		StringBuilder b = new StringBuilder(13);
		for (int i = 0; i < 13; i++) {
			// Takes 5 bits at a time, starting from the least significant end, and 13 groups cover
			// all 64 bits. For id 33 (binary 100001) the groups are 1, 1 and then zeros, which
			// gives "33" followed by eleven "2"s.
			int ch = (int) (id >> (i * 5) & 0x1FL);
			b.append(CODE_CHARS[ch]);
		}
		return b.toString();
	}

	/**
	 * 根据图片宽度和高度返回对应尺寸的URL。
	 * 
	 * @param url
	 *            要处理的图片原始URL。
	 * @param width
	 *            屏幕宽度。
	 * @param height
	 *            屏幕高度。
	 * @return 对应尺寸的URL。
	 */
	public static String imageUrlForSize(String url, int width, int height) {
		// Below 320 on the longer side, the result is null.
		int longerSide = width > height ? width : height;
		// The choice goes by the longer side, so orientation does not matter: 480x854 has a longer
		// side of 854 and gets the _480x800 suffix.
		if (longerSide >= 800) {
			return url + "_480x800.png";
		} else if (longerSide >= 480) {
			return url + "_320x480.png";
		} else if (longerSide >= 320) {
			return url + "_240x320.png";
		}
		return null;
	}

	/**
	 * 从JSON字符串中获取指定属性的值。约定不能为复杂类型，比如数组、对象等等。
	 * 
	 * @param jsonData
	 *            要查找的JSON字符串。
	 * @param key
	 *            要查找的属性名称。
	 * @return 若存在指定属性，则返回对应属性的值，反之返回空。
	 */
	public static String extractJsonValue(String jsonData, String key) {
		// The key is read as regex syntax. Only a quoted value with no space around the colon
		// matches, and the first match wins. With {"a":"x","b":2}, key a gives x and key b gives
		// null.
		Pattern pattern = Pattern.compile("\"" + key + "\":\"(.*?)\"");
		Matcher matcher = pattern.matcher(jsonData);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * 根据特定的格式格式化并返回指定的输入日期。
	 * 
	 * @param date
	 *            需要格式化的日期。
	 * @return 格式化之后的字符串。
	 */
	public static String formatDate(Date date) {
		return date == null ? null : dateFormat.format(date);
	}

	/**
	 * 将指定的日期格式化为相对用户的输入。比如 刚才 、 XX分钟前 等等。
	 */
	public static String formatRelativeTime(Date date) {
		long current = System.currentTimeMillis();
		long last = date.getTime();
		int interval = (int) (current / 1000 - last / 1000);
		// The difference is taken in whole seconds and then turned into minutes. Under a minute,
		// or a future date, gives the fixed first text; 1–59 minutes gives a minute count; 60–1439
		// minutes gives whole hours (150 gives 2); a day or more gives the full date.
		if ((interval /= 60) <= 0) {
			return "\u521a\u624d";
		} else if (interval > 0 && interval < 60) {
			return String.format("%1$s\u5206\u949f\u524d",
					String.valueOf(interval));
		} else if (interval >= 60 && interval < 1440) {
			return String.format("%1$s\u5c0f\u65f6\u524d",
					String.valueOf(interval / 60));
		}
		return dateFormat.format(date);
	}

	/**
	 * 将指定的字符串解析成日期对象。
	 * 
	 * @param source
	 *            格式必须为 yyyy-MM-dd HH:mm:ss。
	 * @return 若参数格式不符或者为空，将会返回null。
	 */
	public static Date parseDate(String source) {
		Date date = null;
		// Null or empty input skips parsing. Text that does not fit the pattern prints a stack
		// trace and also yields null.
		if (source != null && source.length() != 0) {
			try {
				date = dateFormat.parse(source);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 返回指定Context所在的设备是否已经插入合适的SIM卡。
	 * 
	 * @param context
	 *            执行检测的Context。
	 * @return 若SIM卡状态就绪，则返回true，反之返回false。
	 */
	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY gives true; the listed states and every other state fall through to
		// false.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return false;
		}
		return false;
	}

	/**
	 * 将图片转换为灰度图片。
	 * 
	 * @param bmpOriginal
	 *            需要转换的原图。
	 * @return 转换后的图片。
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int height = bmpOriginal.getHeight();
		// RGB_565 has no alpha channel, so any transparency in the source is lost. The
		// zero-saturation matrix draws each pixel as gray.
		Bitmap bmpGrayscale = Bitmap.createBitmap(
				bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	// 读取圖片尺寸
	private static BitmapFactory.Options readImageBounds(Context c, Uri imageUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream is = null;
		try {
			is = c.getContentResolver().openInputStream(imageUri);
			// Decoding bounds only fills outWidth and outHeight without allocating pixels. Null is
			// returned only when the URI cannot be opened.
			options.inJustDecodeBounds = true;// 只解码尺寸
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {}
		}
		return options;
	}

	public static byte[] compressImageUri(Context context, Uri imageFileUri) {
		BitmapFactory.Options justBound = readImageBounds(context, imageFileUri);
		if (justBound == null)
			return null;

		int suitedRatio = 1;
		int length = justBound.outWidth > justBound.outHeight ? justBound.outWidth
				: justBound.outHeight;
		// Finds the smallest whole ratio that brings the longer side to 800 or less by integer
		// division. A side of 2000 needs 3, because 2000/2 is 1000 and 2000/3 is 666.
		while (length / suitedRatio > 800) {
			suitedRatio++;
		}
		Log
				.d("Utils", String.format("OUTPUT: x:%1$s  y:%2$s",
						String.valueOf(justBound.outWidth / suitedRatio),
						String.valueOf(justBound.outHeight / suitedRatio)));

		byte[] data = null;
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(imageFileUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = suitedRatio;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = false;
			Bitmap result = BitmapFactory.decodeStream(is, null, options);
			if (result == null)
				return null;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, 80, os);
			data = os.toByteArray();
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {}
		}
		return data;
	}

	public static long decodeId(String data) {
		long id = 0L;
		for (int i = 0; i < 13; i++) {
			// The input needs at least 13 characters or charAt throws; any extra characters are
			// ignored. A character outside CODE_CHARS counts as 0, so decodeId(encodeId(x))
			// returns x.
			char c = data.charAt(i);
			long code = 0L;
			int k = 0;
			for (char ch : CODE_CHARS) {
				if (ch == c) {
					code = k;
					break;
				}
				k++;
			}
			id |= (code << i * 5);
		}
		return id;
	}

	public static int[] getScreenSize(Context context) {
		int[] size = new int[2];
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}

}
