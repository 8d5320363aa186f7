package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <code>UserInfoCreator</code> implements the 
 * <code>Parcelable.Creator</code> interface requiring the static 
 * <code>CREATOR</code> field.  
 */
final class UserInfoCreator implements Parcelable.Creator {
	
	/**
	 * Builds a UserInfo from the Parcel. newArray returns a UserInfo array of the requested size.
	 */
	@Override
	public final Object createFromParcel(Parcel p) {
		return new UserInfo(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new UserInfo[size];
	}

}
