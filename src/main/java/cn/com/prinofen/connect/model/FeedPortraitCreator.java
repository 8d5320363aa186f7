/*
 * Rebuilds FeedPortrait objects from a Parcel and allocates typed FeedPortrait arrays for
 * Android's Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedPortraitCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedPortrait(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedPortrait[size];
	}

}
