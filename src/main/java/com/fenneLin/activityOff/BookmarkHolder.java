/*
 * Binds bookmark maps (name and percent keys) to list rows for BookmarkManager. Tapping a row's
 * tail button deletes that bookmark. createHolder wires each row's tail image to onClick, and
 * onClick finds the row position of the tapped view and passes it to
 * BookmarkManager.deleteBookmark.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.SkinManager;

import java.util.List;
import java.util.Map;

final class BookmarkHolder extends ItemHolderBase implements View.OnClickListener{

	private TextView percent;
	private TextView name;
	private ImageView tail;
	final BookmarkManager manager;
	private BookmarkHolder(BookmarkManager manager){
		super(null,null);
		this.manager = manager;
	}
	
	public BookmarkHolder(BookmarkManager manager,Context context, List list) {
		super(context, list);
		this.manager = manager;
	}

	@Override
	public ItemHolderBase createHolder(View view) {
		BookmarkHolder holder = new BookmarkHolder(manager);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.percent = (TextView) view.findViewById(R.id.percent);
		holder.tail = (ImageView) view.findViewById(R.id.tail_iv);
		// The listener is this adapter-level holder, not the new row holder. onClick only uses
		// manager, which both share.
		holder.tail.setOnClickListener(this);
		return holder;
	}

	@Override
	public void bindData(Object data) {
		Map item = (Map) data;
		name.setText(item.get("name").toString());
		name.setTextColor(SkinManager.getInstance().colors[2]);
		percent.setText(item.get("percent").toString());
		percent.setTextColor(SkinManager.getInstance().colors[2]);
		tail.setImageResource(R.drawable.listtail_del_btn_selector);
	}

	@Override
	public void onClick(View v) {
		// getPositionForView maps the tapped tail image back to its row position in
		// manager.listView.
		int pos = manager.listView.getPositionForView(v);
		BookmarkManager.deleteBookmark(manager, pos);
	}

}
