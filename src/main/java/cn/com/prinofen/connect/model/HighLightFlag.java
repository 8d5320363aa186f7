/*
 * Holds one link span in a text: its start and end offsets, the link and the shown text. It
 * flattens into a Parcel in the fixed order start, end, link, text.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.prinofen.connect.util.ParcelHelper;

/**
 * 高亮标志：文本中一段链接的起止位置、链接地址和文字
 */
public class HighLightFlag implements Parcelable {

	private int start;
	private int end;
	private String link;
	private String text;

	public HighLightFlag(int start, int end, String link, String text) {
		this.start = start;
		this.end = end;
		this.link = link;
		this.text = text;
	}

	/**
	 * Must read in exactly the order writeToParcel writes, or every field after a mismatch is read
	 * shifted.
	 */
	public HighLightFlag(Parcel parcel) {
		start = parcel.readInt();
		end = parcel.readInt();
		link = ParcelHelper.readString(parcel);
		text = ParcelHelper.readString(parcel);
	}

	public final int getStart() {
		return start;
	}

	public final int getEnd() {
		return end;
	}

	public final String getLink() {
		return link;
	}

	public final String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(start);
		parcel.writeInt(end);
		ParcelHelper.writeString(parcel, link);
		ParcelHelper.writeString(parcel, text);
	}

	/**
	 * Android finds this static field by its name CREATOR when it rebuilds parcelled objects.
	 */
	public static final Creator CREATOR = new HighLightFlagCreator();
}
