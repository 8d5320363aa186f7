/*
 * Holds one text view and one picture view for a list row.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 图片和文字的缓存对象
 */
final class PicTextHolder {
	TextView text;
	ImageView picture;
}
