/*
 * Plain data holders for bookstore results. MBookSimpleInfo's Parcel constructor reads the
 * thumbnail URL string first and then the int id, so whatever wrote the Parcel must use that same
 * order.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;

/**
 * 书城返回的书籍数据
 */
public final class BookMeta
{
	/**
	 * 书籍简要信息：封面缩略图地址与书籍id
	 */
	public static class MBookSimpleInfo
	{
		public String thumbUrl;
		public int bookId;

		public MBookSimpleInfo()
		{
		}

		public MBookSimpleInfo(Parcel parcel)
		{
			thumbUrl = parcel.readString();
			bookId = parcel.readInt();
		}
	}

	/**
	 * 排行榜信息，书城的排行榜功能未接入，只保留由Parcel创建的入口
	 */
	public static class MRankingInfo
	{
		public MRankingInfo(Parcel parcel)
		{
		}
	}
}
