/*
 * Rebuilds FeedStatus objects from a Parcel and allocates typed FeedStatus arrays for Android's
 * Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedStatusCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedStatus(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedStatus[size];
	}

}
