package com.fenneLin.activityOff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.adapter.ItemHolderBase;

import java.util.List;
import java.util.Map;

/**
 * Serves both as the list adapter and as the per-row holder: createHolder makes a new instance
 * bound to one row's button.
 */
final class ThemeListAdapter extends ItemHolderBase {

	private TextView button;
	final SystemSetting systemSetting;
	
	/**
	 * Holder-only instance with no context or data, since it only binds views for a single row.
	 */
	private ThemeListAdapter(SystemSetting setting) {
		super(null, null);
		systemSetting = setting;
	}

	public ThemeListAdapter(SystemSetting setting, Context c, List<? extends Map<?, ?>> data) {
		super(c, data);
		systemSetting = setting;
	}

	@Override
	public final ItemHolderBase createHolder(View rawLayout) {
		ThemeListAdapter adapter = new ThemeListAdapter(systemSetting);
		adapter.button = (TextView) rawLayout.findViewById(R.id.itemButton);
		adapter.button.getPaint().setAntiAlias(true);
		return adapter;
	}

	@Override
	public final void bindData(Object mapItem) {
		Map<?, ?> item = (Map<?, ?>) mapItem;
		String tag = (String) item.get("name");
		button.setText(tag);
		tag = (String) item.get("thumb");
		if ( tag != null ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks for a subsampled decode so theme thumbnails are not loaded at full size.
			options.inSampleSize = 6;
			Bitmap bmp = BitmapFactory.decodeFile(tag, options);
			if (bmp != null) {
                BitmapDrawable thumb = new BitmapDrawable(bmp);
                // The thumbnail goes on the button's RelativeLayout parent, so the button text
                // stays above it.
                RelativeLayout trueParent = (RelativeLayout) button.getParent();
				trueParent.setBackgroundDrawable(thumb);
				// A reused row may still carry the red fallback; back to the layout's caption shade.
				button.setBackgroundColor(0x99000000);
				// A decoded thumbnail skips the red fallback below.
				return;
			}
		}
		// Red marks rows that have no thumb path or whose file could not be decoded; a reused row
		// drops the thumbnail it showed before.
		((RelativeLayout) button.getParent()).setBackgroundDrawable(null);
		button.setBackgroundColor(Color.RED);
	}

}
