/*
 * Thin wrappers over Parcel string reads and writes, used in pairs by HighLightFlag.
 */
package cn.com.prinofen.connect.util;

import android.os.Parcel;

public final class ParcelHelper {

	public static String readString(Parcel parcel) {
		return parcel.readString();
	}

	public static void writeString(Parcel parcel, String value) {
		parcel.writeString(value);
	}
}
