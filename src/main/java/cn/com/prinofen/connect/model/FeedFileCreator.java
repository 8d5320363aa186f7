/*
 * Recreates FeedFile instances from a Parcel and creates FeedFile arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedFileCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedFile(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedFile[size];
	}

}
