/*
 * Flat-list form of the expandable adapter: an ItemHolderBase supplies both items and holders, and
 * the caller supplies the row layout id. Each row is inflated once, tagged with its holder and
 * rebound on every getView call.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class ItemAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	protected ItemHolderBase dataSource;
	private int layoutId;

	public ItemAdapter(ItemHolderBase source,int id)
	{
		layoutId=id;
		dataSource = source;
		inflater = LayoutInflater.from(dataSource.context);
	}

	public final int getCount()
	{
		return dataSource.items.size();
	}
	
	public final Object getItem(final int position)
	{
		return dataSource.items.get(position);
	}

	public final long getItemId(final int position)
	{
		return position;
	}

	public final View getView(final int position, final View convertView, final ViewGroup group)
	{
		ItemHolderBase holder = null;
		View v = convertView;

		// Only a fresh row creates a holder; a recycled one brings its holder in its tag.
		if (v == null)
		{
			v = inflater.inflate(layoutId, group, false);
			holder = dataSource.createHolder(v);
			v.setTag(holder);
		}
		else
			holder = (ItemHolderBase) v.getTag();

		holder.bindData(getItem(position));
		return v;
	}

}
