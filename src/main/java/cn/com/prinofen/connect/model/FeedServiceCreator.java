/*
 * Rebuilds FeedService objects from a Parcel and allocates typed FeedService arrays for Android's
 * Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedServiceCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedService(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedService[size];
	}

}
