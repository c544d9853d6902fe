/*
 * Persists one timestamp under "click_time" in the "RedotPref" file; getClickTime returns 0 until
 * putClickTime has stored a value.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.framework.common.preference.PreferenceOpenHelper;

public class RedotPref extends PreferenceOpenHelper {
	private static String NAME = "RedotPref";

	public RedotPref(Context context) {
		super(context, NAME);
	}

	public long getClickTime() {
		return getLong(Keys.SAVE_TIME, 0);
	}

	public void putClickTime(long time) {
		putLong(Keys.SAVE_TIME, time);
	}
	
	public interface Keys {
		String SAVE_TIME = "click_time";
	}
	

}
