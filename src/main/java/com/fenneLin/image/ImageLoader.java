/*
 * Background decoder that serves one pending image at a time. setTarget stores a view and path and
 * wakes the thread; run takes them under the lock, downloads http or https paths to a cache file,
 * decodes the file and posts a DisplayRunnable to ImageCache's handler. A setTarget that arrives
 * before the thread takes the previous one replaces it, so only the latest request is served.
 * start launches the thread, and stop ends the loop the next time it checks.
 */
package com.fenneLin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenneLin.activityOff.R;
import com.fenneLin.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台图片加载线程：只服务最近一次设置的目标。http地址先下载到缓存目录（保留地址中的扩展名），
 * 其他路径直接解码，解码后交给DisplayRunnable在主线程显示。
 */
final class ImageLoader implements Runnable {
	final ImageCache imageCache;
	private ImageView target;
	private String path;
	private boolean running = true;

	ImageLoader(ImageCache cache, ImageView view, String path) {
		this.imageCache = cache;
		this.target = view;
		this.path = path;
	}

	final void start() {
		new Thread(this, "ImageLoader").start();
	}

	final synchronized void setTarget(ImageView view, String path) {
		this.target = view;
		this.path = path;
		notify();
	}

	final synchronized void stop() {
		running = false;
		notify();
	}

	@Override
	public void run() {
		while (true) {
			ImageView view;
			String tagPath;
			synchronized (this) {
				// Waits until a target is set or stop is called; an interrupt ends the thread.
				while (running && target == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running)
					return;
				view = target;
				tagPath = path;
				// Clearing the slot inside the lock means a setTarget made during the slow
				// download or decode queues the next image instead of being lost.
				target = null;
				path = null;
			}
			String localPath = tagPath;
			if (tagPath.startsWith("http://") || tagPath.startsWith("https://")) {
				localPath = download(tagPath);
			}
			Bitmap bitmap = localPath == null ? null : BitmapFactory.decodeFile(localPath);
			// A failed download or decode is dropped: nothing is cached or posted for it.
			if (bitmap == null)
				continue;
			// The cache is keyed by the original path or URL, not the downloaded file, so a later
			// lookup by URL finds it. The SoftReference lets the bitmap be reclaimed under memory
			// pressure.
			imageCache.bitmapCache.put(tagPath, new SoftReference(bitmap));
			imageCache.loadingPath = localPath;
			DisplayRunnable r = new DisplayRunnable(this, (LoadCallback) view.getTag(R.id.tag_third), view, bitmap);
			imageCache.pendingRunnables.put(view, r);
			imageCache.handler.post(r);
		}
	}

	/**
	 * 下载到缓存目录，文件名为地址的sha1加上地址中的扩展名（没有时用.jpg）
	 * @return 本地文件路径，失败时返回null
	 */
	private String download(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q != -1)
			name = name.substring(0, q);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot == -1 ? ".jpg" : name.substring(dot);
		// cacheDir is concatenated directly, so it must end with a separator. Hashing the full
		// URL, query included, keeps distinct URLs in distinct files.
		File file = new File(imageCache.cacheDir + AppUtils.sha1Hex(url) + ext);
		// A non-empty cached file is reused without any network access; an empty one is downloaded
		// again.
		if (file.exists() && file.length() > 0)
			return file.getAbsolutePath();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is removed so the next attempt does not take it for a cached image.
			file.delete();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
