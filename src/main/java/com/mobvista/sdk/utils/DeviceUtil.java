/*
 * Reads device identifiers through the stored context's system services, and reads the orientation
 * from the current configuration.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	private Context mContext;

	public DeviceUtil(Context context) {
		mContext = context;
	}

	/**
	 * The device id, or null when the phone service or the permission to read it is missing.
	 */
	public String getIMEI() {
		// Reading the device id throws SecurityException without the phone-state permission. That
		// and any other failure become null here, while getAndroidID lets exceptions through.
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public String getAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int orientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
