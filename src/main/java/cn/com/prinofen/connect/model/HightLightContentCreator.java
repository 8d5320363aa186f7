/*
 * Rebuilds HightLightContent objects from a Parcel and allocates typed HightLightContent arrays
 * for Android's Parcelable.Creator contract, keeping that spelling.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class HightLightContentCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new HightLightContent(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new HightLightContent[size];
	}

}
