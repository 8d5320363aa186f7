/*
 * Recreates FeedTag instances from a Parcel and creates FeedTag arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedTagCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedTag(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedTag[size];
	}

}
