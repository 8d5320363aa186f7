/*
 * Rebuilds FeedSource objects from a Parcel and allocates typed FeedSource arrays for Android's
 * Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedSourceCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedSource(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedSource[size];
	}

}
