package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for FeedAlbum; newArray returns a FeedAlbum[] so Parcel can build typed arrays.
 */
final class FeedAlbumCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new FeedAlbum(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new FeedAlbum[i];
	}
}
