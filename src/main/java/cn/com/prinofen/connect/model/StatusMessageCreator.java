package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for StatusMessage; newArray returns a StatusMessage[] so Parcel can build typed arrays.
 */
final class StatusMessageCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new StatusMessage(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new StatusMessage[i];
	}
}
