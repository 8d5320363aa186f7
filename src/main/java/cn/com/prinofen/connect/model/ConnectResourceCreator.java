package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <code>ConnectResourceCreator</code> implements 
 * the <code>Parcelable.Creator</code> interface  
 * requiring the static <code>CREATOR</code> field.  
 */
final class ConnectResourceCreator implements Parcelable.Creator {

	/**
	 * Builds a ConnectResource from the Parcel. newArray returns a typed ConnectResource array of
	 * the requested size.
	 */
	@Override
	public final Object createFromParcel(Parcel p) {
		return new ConnectResource(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ConnectResource[size];
	}

}
