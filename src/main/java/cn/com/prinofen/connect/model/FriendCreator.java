/*
 * Recreates Friend instances from a Parcel and creates Friend arrays, as Parcelable.Creator
 * requires.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FriendCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new Friend(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Friend[size];
	}

}
