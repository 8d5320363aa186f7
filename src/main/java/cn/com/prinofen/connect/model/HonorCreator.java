/*
 * Recreates Honor instances from a Parcel and creates Honor arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class HonorCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new Honor(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Honor[size];
	}

}
