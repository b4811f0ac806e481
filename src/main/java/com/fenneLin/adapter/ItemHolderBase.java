/*
 * Keeps the context and item list that an ItemAdapter reads; subclasses create per-row holders and
 * bind each item.
 */
package com.fenneLin.adapter;

import android.content.Context;

import java.util.List;

/**
 * 列表数据及其视图持有者的基类
 */
public abstract class ItemHolderBase implements ItemHolderFactory
{

	public Context context;
	public List items;

	public ItemHolderBase(final Context context, final List data)
	{
		this.context = context;
		items = data;
	}

}
