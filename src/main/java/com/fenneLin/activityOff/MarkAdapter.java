/*
 * Row binder for the bookmark list. The instance built with a context and list is the factory:
 * createHolder caches a row's head icon, tail icon and text in a new holder and routes tail icon
 * clicks to the factory. bindData fills those views from a row map, and a tail tap removes that
 * row's bookmark through FilePathMarkManager.removeMark.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;

import java.util.List;
import java.util.Map;

final class MarkAdapter extends ItemHolderBase implements View.OnClickListener {
    private ImageView headIcon;
    private TextView nameText;
    private ImageView tailIcon;
    final FilePathMarkManager manager;

    /**
     * Holder-only constructor; keeps just the manager.
     */
    private MarkAdapter(FilePathMarkManager manager) {
        super(null, null);
        this.manager = manager;
    }

    public MarkAdapter(FilePathMarkManager manager, Context context, List list) {
        super(context, list);
        this.manager = manager;
    }

    @Override
    public final ItemHolderBase createHolder(View v) {
        MarkAdapter holder = new MarkAdapter(this.manager);
        holder.headIcon = (ImageView) v.findViewById(R.id.head_iv);
        holder.tailIcon = (ImageView) v.findViewById(R.id.tail_iv);
        holder.tailIcon.setOnClickListener(this);
        holder.nameText = (TextView) v.findViewById(R.id.name_tv);
        return holder;
    }

    @Override
    public final void bindData(Object data) {
        // Row maps must hold image and tail_imgid as Integer resource ids and a non-null path,
        // which is what the row shows as its name.
        Map item = (Map) data;
        this.headIcon.setImageResource((Integer) item.get("image"));
        this.tailIcon.setImageResource((Integer) item.get("tail_imgid"));
        this.nameText.setText(item.get("path").toString());
    }

    @Override
    public final void onClick(View v) {
        // The row index is looked up from the tapped icon, so one listener serves every row.
        int pos = this.manager.listView.getPositionForView(v);
        FilePathMarkManager.removeMark(this.manager, pos);
    }
}
