/*
 * Parses the URI string and hands it to PackageUtil.install. A null context or URI returns without
 * doing anything.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.net.Uri;

import com.mobvista.framework.utils.PackageUtil;

public class ApkTool {

	/**
	 * Opens the system installer for a downloaded file, given as the URI string DownloadManager
	 * reports (COLUMN_LOCAL_URI).
	 */
	public static void install(Context context, String fileUri) {
		if (context == null || fileUri == null) {
			return;
		}
		PackageUtil.install(context, Uri.parse(fileUri));
	}
}
