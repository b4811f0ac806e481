/*
 * Binds the map-based rows of a contents list to a name text and a tail icon. It styles the
 * focused row bold in the skin's tip color, parent-title rows italic and all other rows normal.
 * The adapter is built with a context and list, and createHolder builds per-view holders that
 * share the same BookContentsManager. When manager.fileType is 0, every row shows a tail icon, and
 * clicking it removes that row through BookContentsManager.removeContent.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;

import java.util.List;
import java.util.Map;

final class BookContentsAdapter extends ItemHolderBase implements android.view.View.OnClickListener {
		/**
		 * Used only by createHolder. A holder keeps just the manager and its two views, so it
		 * passes a null context and list to the base.
		 */
		private BookContentsAdapter(BookContentsManager manager){super(null,null);this.manager=manager;}
		private TextView text1;
		private ImageView tailIcon;
		final BookContentsManager manager;

		public BookContentsAdapter(BookContentsManager manager,Context mContext, List mArrayList) {
			super(mContext, mArrayList);
			this.manager = manager;
		}
		
		@Override
		public final ItemHolderBase createHolder(View view) {
			BookContentsAdapter holder = new BookContentsAdapter(manager);
			holder.text1 = (TextView)view.findViewById(R.id.name);
	        holder.tailIcon = ((ImageView)view.findViewById(R.id.tail_iv));
	        // The listener is the adapter itself, not the new holder. onClick reads only manager,
	        // which both share. For other file types the icon gets no click listener.
	        if(manager.fileType == 0)
	        	holder.tailIcon.setOnClickListener(this);
	        return holder;
		}

		@Override
		public final void bindData(Object obj) {
			Map map = (Map)obj;
	        text1.setText(map.get("name").toString());
	        // Every row map must hold a Boolean under "focus". A missing key makes the unboxing
	        // throw a NullPointerException.
	        boolean bFocus = ((Boolean)map.get("focus")).booleanValue();
	        if(bFocus)
	        {
	        	// Each branch sets color, typeface, size and icon again, because a reused holder
	        	// would otherwise keep the previous row's style.
	        	text1.setTextColor(SkinManager.getInstance().gridTipTextColor);
	        	text1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	            text1.setTextSize(MyApplication.getInstance().getResources().getDimension(R.dimen.listitem_bigtext_height_px));
	            if(manager.fileType == 0)
	            	tailIcon.setImageResource(R.drawable.listtail_del_btn_selector);
	            else
	            	tailIcon.setImageResource(R.drawable.bookmark_pin);
	        } else
	        {
	        	boolean bParent = false;
	        	// "parenttitle" is optional, and a row without it is styled as a plain entry.
	        	if(map.containsKey("parenttitle"))
	        		bParent=((Boolean)map.get("parenttitle")).booleanValue();
	        	if(bParent)
	        	{
	        		text1.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
	        		text1.setTextSize(MyApplication.getInstance().getResources().getDimension(R.dimen.listitem_bigtext_height_px));
	            } else
	            {
	            	text1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	            	text1.setTextSize(MyApplication.getInstance().getResources().getDimension(R.dimen.listitem_text_height_px));
	            }
	        	text1.setTextColor(SkinManager.getInstance().colors[2]);
                if(manager.fileType == 0)
                    tailIcon.setImageResource(R.drawable.listtail_del_btn_selector);
                else
                    tailIcon.setImageResource(0);
            }
		}
		
		public final void onClick(View v)
        {
			// Maps the clicked tail icon back to its row position in the manager's list view.
			int index = manager.listView.getPositionForView(v);
			BookContentsManager.removeContent(manager, index);
        }
	}
