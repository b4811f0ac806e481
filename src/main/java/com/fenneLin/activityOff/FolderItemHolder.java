/*
 * Binds archive entry maps (name, image and info keys) to the rows of ZipFileView's listing.
 * createHolder makes a holder per row view, and bindData fills it, with owner.currentDir as the
 * path prefix of the directory being shown.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.SkinManager;

import java.io.File;
import java.util.List;
import java.util.Map;

final class FolderItemHolder extends ItemHolderBase{

	private TextView nameView;
	private TextView infoView;
	private ImageView icon;
	final ZipFileView owner;
	private FolderItemHolder(ZipFileView owner){
		super(null,null);
		this.owner = owner;
	}
	public FolderItemHolder(ZipFileView owner,Context context, List list) {
		super(context, list);
		this.owner = owner;
	}

	@Override
	public ItemHolderBase createHolder(View view) {
		FolderItemHolder holder = new FolderItemHolder(owner);
		holder.icon = (ImageView) view.findViewById(R.id.element_icon);
		holder.nameView = (TextView) view.findViewById(R.id.element_name);
		holder.infoView = (TextView) view.findViewById(R.id.element_info);
		return holder;
	}

	@Override
	public void bindData(Object data) {
		Map item = (Map) data;
		String name = item.get("name").toString();
		// only entries directly inside the current directory are shown
		if (name.indexOf(File.separator, owner.currentDir.length()) == -1) {
			int image = (Integer) item.get("image");
			icon.setImageResource(image);
			// Rows with the back_list icon show the full name. All other rows drop the currentDir
			// prefix.
			if (image != R.drawable.back_list) {
				nameView.setText(name.substring(owner.currentDir.length()));
			} else {
				nameView.setText(name);
			}
			nameView.setTextColor(SkinManager.getInstance().colors[2]);
			Object info = item.get("info");
			// A missing info value sets empty text, so a reused row does not show stale info.
			if (info != null) {
				infoView.setText(info.toString());
			} else {
				infoView.setText("");
			}
			infoView.setTextColor(SkinManager.getInstance().colors[2]);
		}
	}
	
	
}
