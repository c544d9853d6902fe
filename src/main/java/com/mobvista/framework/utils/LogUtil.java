/*
 * Logs at debug level; String.valueOf logs a null message as the text "null".
 */
package com.mobvista.framework.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
