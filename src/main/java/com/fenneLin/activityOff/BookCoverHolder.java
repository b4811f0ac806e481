/*
 * Fills one cover cell of the bookshelf from a book record map: its title, cover image, format
 * badge, check mark and read-progress bar. createHolder builds a new holder with the cell's
 * widgets looked up, and bindData fills them from keys such as cover_path, cover_type,
 * file_type_raw and read_percentage_raw. Each image load first stores the path to show in the
 * cover view's tag_first tag and then calls ImageCache.loadImage.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.SkinManager;
import com.fenneLin.image.ImageCache;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.FileFormat;

import java.io.File;
import java.util.List;
import java.util.Map;

final class BookCoverHolder extends ItemHolderBase{
	final Bookshelf shelf;
	private ImageView coverView;
	private ImageView checkView;
	private TextView nameView;
	private ImageView percentageView;
	private ImageView formatView;
	/**
	 * createHolder uses this for per-view holders, and leaves their context and list null.
	 */
	private BookCoverHolder(Bookshelf shelf){
		super(null,null);
		this.shelf = shelf;
	}
	
	public BookCoverHolder(Bookshelf shelf,Context context, List list) {
		super(context, list);
		this.shelf = shelf;
	}

	@Override
	public ItemHolderBase createHolder(View view) {
		BookCoverHolder holder = new BookCoverHolder(shelf);
		holder.coverView = (ImageView) view.findViewById(R.id.cover);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.checkView = (ImageView) view.findViewById(R.id.check_type);
		holder.percentageView = (ImageView)view.findViewById(R.id.percentage);
		holder.formatView = (ImageView)view.findViewById(R.id.cover_format);
		return holder;
	}

	@Override
	public void bindData(Object data) {
		Map item = (Map) data;
		nameView.setText(item.get("file_name").toString());
		coverView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(7));
	
		String coverPath = (String) item.get("cover_path");
		// An empty cover_path means the book has no own cover, so the skin's default cover path is
		// loaded.
		if (coverPath.length() <= 0) {
			coverView.setTag(R.id.tag_first,SkinManager.getInstance().getCoverPath());
			ImageCache.getInstance().loadImage(coverView);
		} else {
			int coverType = (Integer)item.get("cover_type");
			File coverFile = new File(coverPath);
			if (!coverFile.exists()) {
				// cover image is gone: clear the stored path and use the default cover
				AppStorage.updateReadRecord(item.get("file_fullname").toString(),
						coverType, "");
				// Clearing the map entry as well sends later binds of this item down the
				// empty-path branch, with no new file check.
				item.put("cover_path", "");
				coverView.setTag(R.id.tag_first,SkinManager.getInstance().getCoverPath());
				ImageCache.getInstance().loadImage(coverView);
			} else if (coverType == 0) {
				coverView.setTag(R.id.tag_first,SkinManager.getInstance().getCoverPath());
				ImageCache.getInstance().loadImage(coverView);
			} else {
				coverView.setTag(R.id.tag_first,coverPath);
				ImageCache.getInstance().loadImage(coverView);
			}
		}
		int formatValue = (Integer)item.get("file_type_raw");
		// The TXT icon is kept for any format code not matched below.
		int formatIcon = R.drawable.format_txt;
		if (formatValue == FileFormat.FILE_FORMAT_UMDT.getCode()) {
			formatIcon = R.drawable.format_umd;
		} else if (formatValue == FileFormat.FILE_FORMAT_UMDC.getCode()) {
			formatIcon = R.drawable.format_cartoon;
		} else if (formatValue == FileFormat.FILE_FORMAT_EPUB.getCode()) {
			formatIcon = R.drawable.format_epub;
		}
		formatView.setImageResource(formatIcon);
		checkView.setImageResource((Integer)item.get("check_type"));
		// progress bar width is the read percentage of its parent's width
		FrameLayout progressFrame = (FrameLayout)percentageView.getParent();
		ViewGroup.LayoutParams lp = progressFrame.getLayoutParams();
		double percentage_raw = (Double)item.get("read_percentage_raw");
		// For example, a 200-pixel frame at 37.5 percent gives (int)(200 * 37.5 / 100) = 75. This
		// needs the frame's layout width to be a fixed pixel size.
		int width = (int) (lp.width * percentage_raw / 100);
		lp = percentageView.getLayoutParams();
		lp.width = width;
		percentageView.setLayoutParams(lp);
	}
	
	
}
