/*
 * Row binder for the path picker's file list. The instance built with a context and list is the
 * factory: createHolder makes a bare holder per row view, caches its three views and sends the
 * tail icon's clicks back to the factory. bindData fills the cached views from a row map, and a
 * tail tap resolves the row position and hands it to FilePathSelect.chooseEntry.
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

final class ElementAdapter extends ItemHolderBase implements View.OnClickListener {
    private ImageView elementIcon;
    private TextView elementName;
    private ImageView tailIcon;
    final FilePathSelect select;

    /**
     * Holder-only constructor: no context or list, just the selector needed later for clicks.
     */
    private ElementAdapter(FilePathSelect select) {
        super(null, null);
        this.select = select;
    }

    public ElementAdapter(FilePathSelect select, Context context, List list) {
        super(context, list);
        this.select = select;
    }

    @Override
    public final ItemHolderBase createHolder(View v) {
        ElementAdapter holder = new ElementAdapter(this.select);
        holder.elementIcon = (ImageView) v.findViewById(R.id.element_icon);
        holder.elementName = (TextView) v.findViewById(R.id.element_name);
        holder.tailIcon = (ImageView) v.findViewById(R.id.element_tail);
        holder.tailIcon.setOnClickListener(this);
        return holder;
    }

    @Override
    public final void bindData(Object data) {
        // Each row map must hold image and tail_imageid as Integer resource ids and a non-null
        // name.
        Map item = (Map) data;
        this.elementIcon.setImageResource((Integer) item.get("image"));
        this.elementName.setText(item.get("name").toString());
        this.elementName.setTextColor(SkinManager.getInstance().colors[2]);
        this.tailIcon.setBackgroundResource((Integer) item.get("tail_imageid"));
    }

    @Override
    public final void onClick(View v) {
        // The position comes from the tapped view itself, so one listener serves every row.
        int pos = this.select.fileListView.getPositionForView(v);
        FilePathSelect.chooseEntry(this.select, pos);
    }
}
