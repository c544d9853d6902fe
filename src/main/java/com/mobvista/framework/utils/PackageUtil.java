/*
 * Hands an APK to the system package installer through an ACTION_VIEW intent typed with the APK
 * MIME type, from a file path or from a URI.
 */
package com.mobvista.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PackageUtil {

	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Opens the system installer for the .apk at path.
	 */
	public static void installNormal(Context context, String path) {
		install(context, Uri.fromFile(new File(path)));
	}

	/**
	 * Opens the system installer for the .apk at uri.
	 */
	public static void install(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_MIME_TYPE);
		// NEW_TASK lets a context that is not an Activity start the installer; without it, such a
		// context's startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
