// Stand-in for an outside ad SDK: plain stand-in for its log helper, writing to android.util.Log.
package com.startapp.android.publish.adid;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "adid";

	/**
	 * level is an android.util.Log priority (3 = DEBUG).
	 */
	public static void log(int level, String msg) {
		Log.println(level, TAG, msg);
	}
}
