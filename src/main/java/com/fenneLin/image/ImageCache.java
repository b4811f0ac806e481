/*
 * Process-wide singleton that shows bitmaps in ImageViews, keyed by the path string stored in each
 * view's tag_first tag and held through soft references so memory pressure can free them.
 * loadImage and loadSampledImage decode on the caller's thread. loadAsync hands the work to one
 * ImageLoader, created on first use and given new targets afterwards. The handler,
 * pendingRunnables and loadingPath fields are package-visible so DisplayRunnable can read and
 * update them. release stops the loader and recycles every cached bitmap still reachable.
 */
package com.fenneLin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.fenneLin.activityOff.R;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ImageCache {
	private static ImageCache instance;
	
	private ImageLoader loader;
	Handler handler = new Handler();
	/**
	 * Maps an ImageView to its pending display Runnable; loadAsync cancels it on a cache hit, and
	 * DisplayRunnable removes its own entry after running.
	 */
	HashMap pendingRunnables = new HashMap();
	String loadingPath;
	/**
	 * Maps a path to a SoftReference of a Bitmap; an entry whose referent was collected is removed
	 * on its next lookup.
	 */
	HashMap bitmapCache;
	private Bitmap currentBitmap;
	private ImageCache(){
		bitmapCache = new HashMap();
		cacheDir = StorageManager.getInstance().storagePath+PathConstants.cacheDirName+"/netbookcover/";
		new File(cacheDir).mkdirs();
	}
	
	public static ImageCache getInstance(){
		if (instance==null){
			instance = new ImageCache();
		}
		return instance;
	}
	
	String cacheDir;
	public final void loadImage(ImageView iv){
		String path = (String)(iv.getTag(R.id.tag_first));
		if (bitmapCache.containsKey(path)){
			SoftReference sr = (SoftReference)bitmapCache.get(path);
			
			Bitmap img = (Bitmap)sr.get();
			if (img!=null){
				iv.setImageBitmap(img);
				return;
			}else{
				bitmapCache.remove(path);
			}
		}
		Bitmap img = null;
		// A leading "/" means a file path, and "res_123" means resource id 123. Any other path, or
		// a failed decode, leaves the view untouched and caches nothing.
		if (path.startsWith("/")){
			
			img = BitmapFactory.decodeFile(path);
			
		}else if (path.startsWith("res_")){
			int imgres  = Integer.parseInt(path.substring(4));
			img = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), imgres);
		}
		if (img!=null){
			bitmapCache.put(path, new SoftReference(img));
			iv.setImageBitmap(img);
		}
	}
	
	public final void release(){
		if (loader!=null)
			loader.stop();
		if (currentBitmap!=null){
			currentBitmap.recycle();
			currentBitmap = null;
		}
		
		if (bitmapCache!=null){
			Set s = bitmapCache.entrySet();
			Iterator it = s.iterator();
			while(it.hasNext()){
				Map.Entry e = (Map.Entry) it.next();
				SoftReference sr = (SoftReference) e.getValue();
				
				Bitmap img = (Bitmap)sr.get();
				if (img!=null){
					img.recycle();
				}
			}
			bitmapCache.clear();
		}
	}
	
	public final void loadSampledImage(ImageView iv){
		String path = (String)(iv.getTag(R.id.tag_first));
		if (bitmapCache.containsKey(path)){
			SoftReference sr = (SoftReference)bitmapCache.get(path);
			
			Bitmap img = (Bitmap)sr.get();
			if (img!=null){
				iv.setImageBitmap(img);
				return;
			}else{
				bitmapCache.remove(path);
			}
		}
		Bitmap img = null;
		if (path.startsWith("res_")){
			int imgres  = Integer.parseInt(path.substring(4));
			img = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), imgres);
			if (img!=null){
				bitmapCache.put(path, new SoftReference(img));
				iv.setImageBitmap(img);			
			}
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			// Pick a sample size from the file size
			File f = new File(path);
			// The sample size follows the file's byte count: a 30 KB file gets 2, so it decodes at
			// about half width and height. A missing file reports length 0, then fails to open
			// below and returns.
			long s = f.length();
			if (s<20*1024){
				options.inSampleSize = 1;
			}else if (s<50*1024){
				options.inSampleSize = 2;
			}else if (s<100*1024){
				options.inSampleSize = 4;
			}else{
				options.inSampleSize = 6;
			}
			FileInputStream fis;
			try {
				fis = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			img = BitmapFactory.decodeStream(fis, null, options);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (img!=null){
				bitmapCache.put(path, new SoftReference(img));
				iv.setImageBitmap(img);
			}
		}
	}
	
	public final void loadAsync(ImageView iv){
		String path = (String)(iv.getTag(R.id.tag_first));
		Object ob = iv.getTag(R.id.tag_second);
		if (ob==null||!(Boolean)ob){//不是从background加载的
			if (bitmapCache.containsKey(path)){
				SoftReference sr = (SoftReference)bitmapCache.get(path);
				
				Bitmap img = (Bitmap)sr.get();
				if (img!=null){
					iv.setImageBitmap(img);
					// Cancelling any queued display for this view keeps an older async result from
					// overwriting the cached image just set.
					Runnable r = (Runnable)pendingRunnables.remove(iv);
					if (r!=null){
						handler.removeCallbacks(r);
					}
					return;
				}else{
					bitmapCache.remove(path);
				}
			}
		}
		// Only one loader exists per cache; later requests pass the new view and path to setTarget
		// instead of starting another.
		if (loader==null){
			loader = new ImageLoader(this, iv, path);
			loader.start();
		}else{
			loader.setTarget(iv, path);
		}
	}
}
