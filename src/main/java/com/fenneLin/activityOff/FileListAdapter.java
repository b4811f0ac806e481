/*
 * Binds a file-listing row map to the icon, check mark, name and info views used by Fileman. The
 * public constructor makes the adapter, and createHolder makes per-view holders through the
 * private constructor, all sharing one Fileman. The icon is chosen by a tag that the ImageCache
 * load reads. Image files use their full path under fileman.currentPath, and every other entry
 * uses a "res_"-prefixed key built from the map's "image" value.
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

final class FileListAdapter extends ItemHolderBase {

	/**
	 * Holder-only constructor with no context or list. It keeps just the Fileman, which bindData
	 * needs for currentPath.
	 */
	private FileListAdapter(Fileman fileman) {super(null,null);this.fileman=fileman;}
	public FileListAdapter(Fileman fileman,Context mContext, List mArrayList) {
		super(mContext, mArrayList);
		this.fileman = fileman;
	}

	private ImageView iv;
	private ImageView checkTypeIv;
	private TextView title;
	private TextView info;
	private TextView extrainfo;
	final Fileman fileman;
	
	@Override
	public final ItemHolderBase createHolder(View v) {
		FileListAdapter holder = new FileListAdapter(fileman);
		holder.iv = (ImageView)v.findViewById(R.id.element_icon);
        holder.checkTypeIv = (ImageView)v.findViewById(R.id.check_type);
        holder.title = (TextView)v.findViewById(R.id.element_name);
        holder.info = (TextView)v.findViewById(R.id.element_info);
        // findViewById returns null when the inflated layout lacks an id. That is why bindData
        // checks info and extrainfo before using them.
        holder.extrainfo = (TextView)v.findViewById(R.id.element_extrainfo);
		return holder;
	}

	@Override
	public final void bindData(Object obj) {
		Map info = (Map)obj;
		String imgPath=null;
		boolean useResource =true;
        // A row without "is_dir" counts as a directory, so only entries explicitly marked false
        // are tested for an image name.
        if(info.containsKey("is_dir")?((Boolean)info.get("is_dir")).booleanValue():true)
    	{
        }else {
        	String fileName = info.get("name").toString();
            if(PictureBrowser.isImageFile(fileName))
            {
            	// The path is joined with no separator, so currentPath must end in one. For
            	// example, "/sdcard/" plus "a.jpg" gives "/sdcard/a.jpg".
            	imgPath = fileman.currentPath+fileName;
            	useResource = false;
            }
        }
        if(useResource)
        {
        	// Directories and non-image files fall back to a resource key. For example, an "image"
        	// value of 12 gives "res_12".
        	imgPath = "res_"+info.get("image").toString();
        }
        // tag_first carries the chosen path or key into the ImageCache load that follows.
        iv.setTag(R.id.tag_first,imgPath);
		ImageCache.getInstance().loadSampledImage(iv);
       
        int checkType = ((Integer)info.get("check_type")).intValue();
        // A check_type of 0 means no mark. The bitmap is cleared so a reused row does not keep an
        // old mark.
        if(checkType == 0){
        	checkTypeIv.setImageBitmap(null);
        } else{
        	// A nonzero check_type becomes a resource key the same way as the icon. For example, 3
        	// gives "res_3".
        	checkTypeIv.setTag(R.id.tag_first,"res_"+String.valueOf(checkType));
        	ImageCache.getInstance().loadImage(checkTypeIv);
        }
        title.setText(info.get("name").toString());
        title.setTextColor(SkinManager.getInstance().colors[2]);
        if(this.info != null)
        {
        	Object infoStr = info.get("info");
        	if(infoStr != null)
            {
        		this.info.setText(infoStr.toString());
        		this.info.setTextColor(SkinManager.getInstance().colors[3]);
            }else
            {
                // Cleared rather than left alone, so a reused row shows no stale info text.
                this.info.setText("");
            }
        }
        if(this.extrainfo != null)
        {
        	Object extraInfoStr = info.get("extrainfo");
        	if(extraInfoStr != null)
            {
                this.extrainfo.setVisibility(View.VISIBLE);
                this.extrainfo.setText(extraInfoStr.toString());
                this.extrainfo.setTextColor(SkinManager.getInstance().colors[3]);
            } else
            {
                // GONE removes the view from the layout, so rows without extra info take no space
                // for it.
                this.extrainfo.setVisibility(View.GONE);
            }
        }
		
	}
}
