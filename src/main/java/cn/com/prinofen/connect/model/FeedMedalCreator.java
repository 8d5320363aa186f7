/*
 * Recreates FeedMedal instances from a Parcel and creates FeedMedal arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedMedalCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedMedal(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedMedal[size];
	}

}
