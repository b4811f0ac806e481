/*
 * Binds one shelf entry, a map of display values, to a list row. createHolder gathers one row
 * view's widgets into a holder-only instance. bindData then fills those widgets from an entry,
 * loading icons through ImageCache by tag and taking text colours from the current skin.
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

/**
 * Serves both as the list adapter and as the per-row view holder; createHolder makes a holder-only
 * instance for each row view.
 */
final class BookListHolder extends ItemHolderBase {
	final Bookshelf bookshelf;

	/**
	 * Holder-only constructor: it has no context or data, only view references and the shared
	 * bookshelf.
	 */
	private BookListHolder(final Bookshelf bookshelf) {
		super(null, null);
		this.bookshelf = bookshelf;
	}

	public BookListHolder(final Bookshelf bookshelf, final Context context, final List data) {
		super(context, data);
		this.bookshelf = bookshelf;
	}

	@Override
	public final ItemHolderBase createHolder(final View view) {
		final BookListHolder holder = new BookListHolder(bookshelf);
		// Each lookup expects the row layout to carry these ids; findViewById returns null for a
		// missing id, and bindData would then throw on that field.
		holder.fileTypeIcon = (ImageView) view
				.findViewById(R.id.file_type);
		holder.checkTypeIcon = (ImageView) view
				.findViewById(R.id.check_type);
		holder.fileNameView = (TextView) view
				.findViewById(R.id.file_name);
		holder.readPercentageView = (TextView) view
				.findViewById(R.id.read_percentage);
		holder.lastReadView = (TextView) view.findViewById(R.id.last_read);
		return holder;
	}

	@Override
	public final void bindData(final Object data) {
		// get data
		final Map map = (Map) data;
		// bind data
		String fileTypeTag = "res_" + map.get("file_type").toString();
		// ImageCache resolves the image from this tag, so the tag must be set before loadImage
		// runs.
		fileTypeIcon.setTag(R.id.tag_first, fileTypeTag);
		ImageCache.getInstance().loadImage(fileTypeIcon);
		int checkType = ((Integer) map.get("check_type")).intValue();
		// A check_type of 0 means no mark. The icon is cleared because row views are reused and
		// would otherwise keep the previous row's mark.
		if (checkType == 0)
			checkTypeIcon.setImageBitmap(null);
		else {
			// Non-zero check types use the same res_ prefix as the file icon, so a file_type of 7
			// loads res_7 and a check_type of 3 loads res_3.
			checkTypeIcon.setTag(R.id.tag_first, "res_"
					+ String.valueOf(checkType));
			ImageCache.getInstance().loadImage(checkTypeIcon);
		}
		// Every key read here must be present and non-null, and check_type must be an Integer, or
		// binding throws.
		fileNameView.setText(map.get("file_name").toString());
		// Index 2 is the list text color and index 3 the subtext color of the current skin.
		fileNameView.setTextColor(SkinManager.getInstance().colors[2]);
		readPercentageView.setText(map.get("read_percentage").toString());
		readPercentageView.setTextColor(SkinManager.getInstance().colors[3]);
		lastReadView.setText(map.get("last_read").toString());
		lastReadView.setTextColor(SkinManager.getInstance().colors[3]);
	}

	/**
	 * These row widgets are set only on holder-only instances by createHolder; on the adapter
	 * instance built with context and data they stay null.
	 */
	private ImageView fileTypeIcon;
	private ImageView checkTypeIcon;
	private TextView fileNameView;
	private TextView readPercentageView;
	private TextView lastReadView;
}
