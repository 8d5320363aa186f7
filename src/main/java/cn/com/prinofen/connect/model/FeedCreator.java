package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <code>FeedCreator</code> implements the <code>Parcelable.Creator</code> interface 
 * requiring the static <code>CREATOR</code> field.  
 */
final class FeedCreator implements Parcelable.Creator {

	/**
	 * Builds a Feed from the Parcel. newArray returns a Feed array of the requested size.
	 */
	@Override
	public final Object createFromParcel(Parcel p) {
		return new Feed(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Feed[size];
	}

}
