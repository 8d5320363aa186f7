package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for Author; newArray returns an Author[] so Parcel can build typed arrays.
 */
final class AuthorCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new Author(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new Author[i];
	}

}
