// Replacement for the outside library class com.framework.common.preference.PreferenceOpenHelper,
// which no registry serves: a small working version with the members this project calls.
package com.framework.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the private SharedPreferences file of the given name.
 */
public class PreferenceOpenHelper {
	private final SharedPreferences mPreferences;

	public PreferenceOpenHelper(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
