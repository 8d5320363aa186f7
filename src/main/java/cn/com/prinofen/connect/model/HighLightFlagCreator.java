/*
 * Rebuilds HighLightFlag objects from a Parcel and allocates typed HighLightFlag arrays for
 * Android's Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class HighLightFlagCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new HighLightFlag(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new HighLightFlag[size];
	}

}
