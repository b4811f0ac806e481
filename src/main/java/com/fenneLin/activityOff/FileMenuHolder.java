/*
 * View holder for file menu rows that carry up to four text buttons separated by three divider
 * lines. createHolder wraps an inflated row in a new holder and routes every button's clicks to
 * the Fileman instance. bindData then fills the row from a map: keys item1 to item4 give labels
 * and op1 to op4 give the tags stored on the buttons. A missing label hides that button together
 * with the divider before it.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;

import java.util.List;
import java.util.Map;

final class FileMenuHolder extends ItemHolderBase
{
	private TextView firstItemView, secondItemView, thirdItemView, fourthItemView;
	private View firstLine, secondLine, thirdLine;
	final Fileman fileman;
	/**
	 * Used only by createHolder; the base class receives no context or data, since a per-row
	 * holder keeps only view references.
	 */
	private FileMenuHolder(Fileman f)
	{
		super(null, null);
		fileman=f;
	}
	public FileMenuHolder(Fileman f,Context context, List<?> data)
	{
		super(context, data);
		fileman=f;
	}
	@Override
	public final ItemHolderBase createHolder(View convertView)
	{
		FileMenuHolder holder = new FileMenuHolder(fileman);
		holder.firstItemView = (TextView) convertView.findViewById(R.id.fm_item1);
		// All four buttons share Fileman as their click listener, and the opN tag set in bindData
		// is what tells them apart.
		holder.firstItemView.setOnClickListener(fileman);
		holder.secondItemView = (TextView) convertView.findViewById(R.id.fm_item2);
		holder.secondItemView.setOnClickListener(fileman);
		holder.thirdItemView = (TextView) convertView.findViewById(R.id.fm_item3);
		holder.thirdItemView.setOnClickListener(fileman);
		holder.fourthItemView = (TextView) convertView.findViewById(R.id.fm_item4);
		holder.fourthItemView.setOnClickListener(fileman);
		holder.firstLine = convertView.findViewById(R.id.fm_line1);
		holder.secondLine = convertView.findViewById(R.id.fm_line2);
		holder.thirdLine = convertView.findViewById(R.id.fm_line3);
		return holder;
	}
	@Override
	public final void bindData(Object data)
	{
		@SuppressWarnings("unchecked")
		Map<String, Object> cdata = (Map<String, Object>) data;
		String content = (String) cdata.get("item1");
		firstItemView.setText(content);
		firstItemView.setTag(cdata.get("op1"));
		content = (String) cdata.get("item2");
		// Each optional slot sets its button and divider back to VISIBLE when it has a label,
		// because a recycled row may have been hidden for an earlier item.
		if (content == null)
		{
			secondItemView.setVisibility(View.GONE);
			firstLine.setVisibility(View.GONE);
		}
		else
		{
			secondItemView.setVisibility(View.VISIBLE);
			firstLine.setVisibility(View.VISIBLE);
			secondItemView.setText(content);
			secondItemView.setTag(cdata.get("op2"));
		}
		content = (String) cdata.get("item3");
		if (content == null)
		{
			secondLine.setVisibility(View.GONE);
			thirdItemView.setVisibility(View.GONE);
		}
		else
		{
			secondLine.setVisibility(View.VISIBLE);
			thirdItemView.setVisibility(View.VISIBLE);
			thirdItemView.setText(content);
			thirdItemView.setTag(cdata.get("op3"));
		}
		// Slots are checked independently, so a map with item4 but no item3 shows the fourth
		// button while the third stays hidden.
		content = (String) cdata.get("item4");
		if (content == null)
		{
			thirdLine.setVisibility(View.GONE);
			fourthItemView.setVisibility(View.GONE);
		}
		else
		{
			thirdLine.setVisibility(View.VISIBLE);
			fourthItemView.setVisibility(View.VISIBLE);
			fourthItemView.setText(content);
			fourthItemView.setTag(cdata.get("op4"));
		}
	}
}
