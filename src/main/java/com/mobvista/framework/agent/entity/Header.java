/*
 * Static holder of the upload header. init gathers the app and device facts into a JSON object
 * once and sets ready. getHeaderBase64 adds the app id from the manifest on each call and
 * Base64-encodes the result. Until init has run, the getter returns an empty value. Both methods
 * are synchronized on the class, so a header is never built from half-set state.
 */
package com.mobvista.framework.agent.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Base64;

import com.mobvista.sdk.exception.AppIDNotFundException;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device facts sent with every log upload, as Base64 of a JSON object.
 */
public class Header {
	/**
	 * Becomes true only at the end of init, after sFacts is assigned, and nothing here sets it
	 * back.
	 */
	public static boolean ready = false;

	private static Context sContext;
	private static JSONObject sFacts;

	/**
	 * Collects the facts that do not change while the app runs.
	 */
	public static synchronized void init(Context context) {
		// The application context is kept instead of the caller's, so an Activity passed in is not
		// held by this static field.
		sContext = context.getApplicationContext();
		JSONObject facts = new JSONObject();
		try {
			facts.put("package", sContext.getPackageName());
			// The inner catch makes a failed package lookup drop only the two version fields; the
			// remaining facts are still collected.
			try {
				PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
				facts.put("appver", info.versionName);
				facts.put("appvercode", info.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			facts.put("sdkver", Constant.SDK_VERSION_NAME);
			facts.put("os", "android");
			facts.put("osver", Build.VERSION.RELEASE);
			facts.put("model", Build.MODEL);
			facts.put("brand", Build.BRAND);
			facts.put("language", Locale.getDefault().toString());
			DeviceUtil dev = new DeviceUtil(sContext);
			// putOpt skips null values instead of storing them, so an unavailable id simply leaves
			// its key out.
			facts.putOpt("imei", dev.getIMEI());
			facts.putOpt("androidid", dev.getAndroidID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sFacts = facts;
		ready = true;
	}

	/**
	 * The facts with the app id from the manifest, JSON then Base64 (no line breaks); "" before
	 * init.
	 */
	public static synchronized String getHeaderBase64() throws AppIDNotFundException {
		if (!ready) {
			return "";
		}
		JSONObject header;
		try {
			// The facts are copied through their text so that the appid added below never enters
			// the shared sFacts. The manifest is read again on every call.
			header = new JSONObject(sFacts.toString());
			header.put("appid", new Manifest(sContext).getAppID());
		} catch (JSONException e) {
			e.printStackTrace();
			// On this path the facts are encoded without an appid.
			header = sFacts;
		}
		// getBytes uses the platform default charset, which is UTF-8 on Android. NO_WRAP keeps the
		// encoded text on a single line.
		return Base64.encodeToString(header.toString().getBytes(), Base64.NO_WRAP);
	}
}
