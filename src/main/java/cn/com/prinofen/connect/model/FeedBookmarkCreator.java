/*
 * Rebuilds FeedBookmark objects from a Parcel and allocates typed FeedBookmark arrays for
 * Android's Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedBookmarkCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedBookmark(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedBookmark[size];
	}

}
