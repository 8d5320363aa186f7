/*
 * Recreates FeedVideo instances from a Parcel and creates FeedVideo arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedVideoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedVideo(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedVideo[size];
	}

}
