/*
 * Defines the SDK's external-storage folders as string constants under a root named from Constant
 * fields. The folders are created in the static initializer, which runs once, when the class is
 * first used.
 */
package com.mobvista.framework.utils;

import android.os.Environment;

import com.mobvista.sdk.utils.Constant;

import java.io.File;

/**
 * The SDK's folders on external storage; each ends in "/" and is created when the class loads.
 */
public class SDCardUtil {

	public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + Constant.MOBVISTA + "/";

	public static final String IMAGE_CACHE_FOLDER = ROOT_FOLDER + "image/";

	public static final String HTML_FOLDER = ROOT_FOLDER + "html/";

	public static final String APK_FOLDER = ROOT_FOLDER + Constant.APK_DOWNLOAD_DIR + "/";

	static {
		// The results of mkdirs are ignored, so missing or unwritable storage leaves the folders
		// absent without any error.
		new File(IMAGE_CACHE_FOLDER).mkdirs();
		new File(HTML_FOLDER).mkdirs();
		new File(APK_FOLDER).mkdirs();
	}
}
