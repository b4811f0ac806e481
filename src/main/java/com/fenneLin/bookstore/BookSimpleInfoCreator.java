/*
 * Rebuilds BookMeta.MBookSimpleInfo objects from a Parcel and makes typed arrays of them, as
 * Parcelable.Creator requires.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要操作对象为Parcelabel必须实现的类，用于创建这类对象的具体方法
 */
final class BookSimpleInfoCreator implements Parcelable.Creator
{
	public Object createFromParcel(Parcel parcel)
	{
		return new BookMeta.MBookSimpleInfo(parcel);
	}

	public Object[] newArray(int size)
	{
		return new BookMeta.MBookSimpleInfo[size];
	}
}
