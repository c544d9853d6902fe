/*
 * Decodes images the way drawable resources are loaded: the image is taken as baseline-density art
 * and scaled to the screen density. decodeFileLikeResource opens a file and passes the stream to
 * decodeStreamLikeResource, and closeQuietly closes it afterwards. ImageUtil shares the stream
 * decoder and closeQuietly, and convertBitmap2Drawable wraps a decoded bitmap for use as a
 * drawable.
 */
package com.mobvista.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the image file at path scaled to the screen density, as a drawable-folder resource
	 * would be. Null when the file is missing or not an image.
	 */
	public static Bitmap decodeFileLikeResource(String path, Resources res) {
		if (path == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return decodeStreamLikeResource(is, res);
		} catch (Exception e) {
			// A missing file (FileNotFoundException) or any other failure gives null; the stream
			// is still closed in finally.
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * Decodes the stream treating it as mdpi art and scaling it to the density of res. Null for a
	 * null stream or undecodable data; the caller closes the stream.
	 */
	public static Bitmap decodeStreamLikeResource(InputStream is, Resources res) {
		if (is == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (res != null) {
			// With inDensity at 160 and a screen of 320 dpi the decoded bitmap is twice the stored
			// size, so 100x50 px becomes 200x100; without res no scaling is asked for.
			opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
			opts.inScaled = true;
		}
		return BitmapFactory.decodeStream(is, null, opts);
	}

	public static BitmapDrawable convertBitmap2Drawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Package-private so ImageUtil can use it. A null stream is ignored, and errors from close are
	 * swallowed so they never hide the decode result.
	 */
	static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
