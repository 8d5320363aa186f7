/*
 * Rebuilds FeedArticle objects from a Parcel and allocates typed FeedArticle arrays for Android's
 * Parcelable.Creator contract.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedArticleCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel p) {
		return new FeedArticle(p);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FeedArticle[size];
	}

}
