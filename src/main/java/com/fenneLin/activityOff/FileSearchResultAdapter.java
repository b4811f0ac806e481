/*
 * Binds search-result rows in which each map holds up to four labels, item1 to item4, with
 * matching values op1 to op4. All four label views share the FileSearchResult activity as click
 * listener. Each op value is stored as its view's tag, so it travels with the clicked view. Labels
 * two to four are shown only when their item key is non-null, and the divider before each appears
 * or hides with it.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;

import java.util.List;
import java.util.Map;

final class FileSearchResultAdapter extends ItemHolderBase {
		/**
		 * Holder-only constructor. It keeps just the FileSearchResult that serves as the shared
		 * click listener.
		 */
		private FileSearchResultAdapter(FileSearchResult searchResult){super(null,null);this.searchResult=searchResult;}
		private TextView text1;
	    private TextView text2;
	    private TextView text3;
	    private TextView text4;
	    private View line1;
	    private View line2;
	    private View line3;
	    final FileSearchResult searchResult;
	    
		public FileSearchResultAdapter(FileSearchResult searchResult,Context mContext, List mArrayList) {
			super(mContext, mArrayList);
			this.searchResult = searchResult;
		}
		
		@Override
		public final ItemHolderBase createHolder(View v) {
			FileSearchResultAdapter holder = new FileSearchResultAdapter(searchResult);
			holder.text1 = (TextView)v.findViewById(R.id.fs_item1);
	        // One listener serves every label, so the view's tag set in bindData is what tells the
	        // labels apart.
	        holder.text1.setOnClickListener(searchResult);
	        holder.text2 = (TextView)v.findViewById(R.id.fs_item2);
	        holder.text2.setOnClickListener(searchResult);
	        holder.text3 = (TextView)v.findViewById(R.id.fs_item3);
	        holder.text3.setOnClickListener(searchResult);
	        holder.text4 = (TextView)v.findViewById(R.id.fs_item4);
	        holder.text4.setOnClickListener(searchResult);
	        holder.line1 = v.findViewById(R.id.fs_line1);
	        holder.line2 = v.findViewById(R.id.fs_line2);
	        holder.line3 = v.findViewById(R.id.fs_line3);
	        return holder;
		}

		@Override
		public final void bindData(Object object){
			Map info = (Map)object;
			
			// item1 is always shown. The variable name1 is then reused for each later item key.
			String name1 = (String)info.get("item1");
	        text1.setText(name1);
	        text1.setTag(info.get("op1"));
	        
	        name1 = (String)info.get("item2");
            // line1 goes with text2, line2 with text3 and line3 with text4. For example, a row
            // with only item1 and item2 shows text1, line1 and text2 and hides the rest.
            if(name1!=null){
                text2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                text2.setText(name1);
                text2.setTag(info.get("op2"));
            }else{
                // Both branches set visibility, because reused holders keep whatever the previous
                // row left.
                text2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            
            name1 = (String)info.get("item3");
            if(name1!=null){
                text3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                text3.setText(name1);
                text3.setTag(info.get("op3"));
            }else{
                text3.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
            
            name1 = (String)info.get("item4");
            if(name1!=null){
                text4.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                text4.setText(name1);
                text4.setTag(info.get("op4"));
            }else{
                text4.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            }
		}
	}
