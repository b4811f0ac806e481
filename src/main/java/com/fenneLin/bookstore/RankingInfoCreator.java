/*
 * Parcelable.Creator that rebuilds BookMeta.MRankingInfo from a Parcel and allocates typed arrays
 * of it.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

final class RankingInfoCreator implements Parcelable.Creator
{
	public Object createFromParcel(Parcel parcel)
	{
		return new BookMeta.MRankingInfo(parcel);
	}

	public Object[] newArray(int size)
	{
		return new BookMeta.MRankingInfo[size];
	}
}
