/*
 * Recreates Photo instances from a Parcel and creates Photo arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new Photo(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Photo[size];
	}

}
