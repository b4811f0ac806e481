/*
 * Runnable that shows an already loaded bitmap in one view. It first passes the cache's
 * loadingPath to an optional callback, then drops the view's entry from the cache's
 * pendingRunnables map.
 */
package com.fenneLin.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class DisplayRunnable implements Runnable {
	final ImageLoader owner;
    private final LoadCallback callback;
    private final Bitmap bitmap;
    private final ImageView view;
    DisplayRunnable(ImageLoader ownerloader, final LoadCallback callback, final ImageView view, final Bitmap bitmap) {
    	this.owner = ownerloader;
        this.callback = callback;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
    	if (callback!=null){
    		callback.onImageLoaded(owner.imageCache.loadingPath);
    	}
        view.setImageBitmap(bitmap);
        owner.imageCache.pendingRunnables.remove(view);
    }
}
