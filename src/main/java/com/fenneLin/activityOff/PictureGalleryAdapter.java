/*
 * Gallery adapter with one image per path in the PictureBrowser's imagePaths list; each image file
 * is decoded into a new ImageView that wraps its content.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class PictureGalleryAdapter extends BaseAdapter
{
	private Context context;
	final PictureBrowser browser;

	public PictureGalleryAdapter(PictureBrowser b, Context context)
	{
		super();
		browser=b;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		// The count reads the browser's list directly, so the gallery follows any change to
		// imagePaths once it refreshes.
		return browser.imagePaths.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Both the item and its id are just the position.
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused, so every call decodes the file again; a file that cannot be
		// decoded gives a null drawable and an empty view.
		ImageView imageView = new ImageView(context);
		Drawable d = Drawable.createFromPath(browser.imagePaths.get(position));
		imageView.setImageDrawable(d);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		return imageView;
	}
}
