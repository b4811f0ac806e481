/*
 * Row binder for the search results list. The instance built with a context and list creates one
 * holder per row view that caches five views, and bindData fills them from a row map. The icon is
 * requested through ImageCache by first setting a tag on the icon view under tag_first, then
 * asking the cache to load into that view.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.SkinManager;
import com.fenneLin.image.ImageCache;

import java.util.List;
import java.util.Map;

final class SearchResultAdapter extends ItemHolderBase {
    private ImageView iconView;
    private ImageView checkView;
    private TextView nameView;
    private TextView infoView;
    private TextView pathView;
    final FileSearchResult result;

    /**
     * Holder-only constructor: no context or list.
     */
    private SearchResultAdapter(FileSearchResult result) {
        super(null, null);
        this.result = result;
    }

    public SearchResultAdapter(FileSearchResult result, Context context, List list) {
        super(context, list);
        this.result = result;
    }

    @Override
    public final ItemHolderBase createHolder(View v) {
        SearchResultAdapter holder = new SearchResultAdapter(this.result);
        holder.iconView = (ImageView) v.findViewById(R.id.element_icon);
        holder.checkView = (ImageView) v.findViewById(R.id.check_type);
        holder.nameView = (TextView) v.findViewById(R.id.element_name);
        holder.infoView = (TextView) v.findViewById(R.id.element_info);
        holder.pathView = (TextView) v.findViewById(R.id.path_tv);
        return holder;
    }

    @Override
    public final void bindData(Object data) {
        Map<String, Object> item = (Map) data;
        boolean useResource = true;
        boolean isDir = true;
        // A row without is_dir counts as a folder, so it never gets a thumbnail.
        if (item.containsKey("is_dir")) {
            isDir = (Boolean) item.get("is_dir");
        }
        String imageKey = null;
        // only picture files show a thumbnail; everything else uses the bundled icon
        if (!isDir) {
            String name = item.get("name").toString();
            if (PictureBrowser.isImageFile(name)) {
                // The key is path and name joined as they are, with no separator added.
                imageKey = item.get("path").toString() + name;
                useResource = false;
            }
        }
        // Resource icons get a res_ prefix; e.g. image id 42 gives the tag res_42.
        String tag = useResource ? "res_" + item.get("image").toString() : imageKey;
        this.iconView.setTag(R.id.tag_first, tag);
        ImageCache.getInstance().loadSampledImage(this.iconView);
        // check_type must be an Integer resource id; it draws the row's check mark state.
        this.checkView.setImageResource((Integer) item.get("check_type"));
        this.nameView.setText(item.get("name").toString());
        this.nameView.setTextColor(SkinManager.getInstance().colors[2]);
        Object info = item.get("info");
        if (info != null) {
            this.infoView.setTextColor(SkinManager.getInstance().colors[2]);
            this.infoView.setText(info.toString());
        } else {
            // Setting empty text when info is absent overwrites whatever the view showed before.
            this.infoView.setText("");
        }
        this.pathView.setText(item.get("path").toString());
        this.pathView.setTextColor(SkinManager.getInstance().colors[3]);
    }
}
