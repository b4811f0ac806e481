package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架封面视图：在书格后面平铺皮肤的书架背景图
 */
public class ShelvesView extends GridView {
	private Bitmap shelfBitmap;

	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setShelfBackground(Bitmap bitmap) {
		shelfBitmap = bitmap;
		BitmapDrawable background = new BitmapDrawable(getResources(), shelfBitmap);
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(background);
		invalidate();
	}
}
