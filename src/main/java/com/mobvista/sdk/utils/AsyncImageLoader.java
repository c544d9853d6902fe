/*
 * loadImage checks a soft-reference memory cache by key first. On a miss, it starts a thread that
 * decodes the saved file, or downloads it to savePath and then decodes it. The thread stores the
 * bitmap in memory and posts the result to the callback through a main-thread Handler. The memory
 * cache is shared between the caller's thread and these workers, so every access locks the map.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.framework.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images through a memory cache, then a file cache at the given save path, then the network.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);

		void imageLoadedFailed(String msg, String imageUrl);
	}

	/**
	 * Keyed by the caller's key, not by the URL. Soft references let the collector reclaim bitmaps
	 * under memory pressure, after which the next call loads the image again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mIsImageScale;

	/**
	 * true: decode images scaled to the screen density, as drawable resources are.
	 */
	public void setIsImageScale(boolean isImageScale) {
		mIsImageScale = isImageScale;
	}

	/**
	 * Returns the bitmap at once when the memory cache holds it (no callback then). Otherwise
	 * returns null and, on a background thread, decodes the file at savePath or first downloads url
	 * there, reporting to callback on the main thread.
	 */
	public Bitmap loadImage(final Context context, final String key, final String url,
			final String savePath, final ImageCallback callback) {
		Bitmap bitmap = getFromMemory(key);
		if (bitmap != null) {
			return bitmap;
		}
		// One new thread per miss, so two calls for the same key made before the first finishes
		// each load the image.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap loaded = null;
				String error = null;
				try {
					if (savePath != null && new File(savePath).isFile()) {
						loaded = decode(context, savePath);
					}
					// The outcomes, in order: a cached file is decoded; no url or path gives "no
					// image url"; a download fails; or a downloaded file doesn't decode and is
					// deleted, so the next call downloads it again.
					if (loaded != null) {
						// found in the file cache
					} else if (url == null || savePath == null) {
						error = "no image url";
					} else if (!download(url, savePath)) {
						error = "download failed: " + url;
					} else if ((loaded = decode(context, savePath)) == null) {
						new File(savePath).delete();
						error = "not an image: " + url;
					}
				} catch (Exception e) {
					error = e.toString();
				}
				// putToMemory ignores a null bitmap, so failures are never cached.
				putToMemory(key, loaded);
				final Bitmap result = loaded;
				final String msg = error;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (result != null) {
							callback.imageLoaded(result, url);
						} else {
							callback.imageLoadedFailed(msg, url);
						}
					}
				});
			}
		}).start();
		return null;
	}

	public void clearCache() {
		synchronized (mImageCache) {
			mImageCache.clear();
		}
	}

	private Bitmap getFromMemory(String key) {
		synchronized (mImageCache) {
			// A null key never matches, so a caller without a key always gets the background load.
			SoftReference<Bitmap> ref = key == null ? null : mImageCache.get(key);
			return ref == null ? null : ref.get();
		}
	}

	private void putToMemory(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			synchronized (mImageCache) {
				mImageCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	private Bitmap decode(Context context, String path) {
		// Without a context, the density scaling is skipped even when it is enabled.
		if (mIsImageScale && context != null) {
			return BitmapUtil.decodeFileLikeResource(path, context.getResources());
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * GETs url into savePath through a temporary file, so a broken download leaves no cache entry.
	 */
	private static boolean download(String url, String savePath) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		File target = new File(savePath);
		File tmp = new File(savePath + ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(target);
		} finally {
			conn.disconnect();
			// Runs after the rename, when tmp no longer exists, or after a failure, when it
			// removes the partial file.
			tmp.delete();
		}
	}
}
