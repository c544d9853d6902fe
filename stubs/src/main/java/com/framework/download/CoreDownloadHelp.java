// Replacement for the outside library class com.framework.download.CoreDownloadHelp, which no
// registry serves: a small working version with the members this project calls.
package com.framework.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CoreDownloadHelp {

	/** True when the PackageManager knows an installed package of this name. */
	public static boolean checkAppExistSimple(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
