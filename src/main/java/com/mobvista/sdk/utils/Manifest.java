/*
 * Reads the API key and app id from the host application's manifest meta-data, returning "" or 0
 * and logging instead of throwing when either is absent.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.mobvista.sdk.exception.ApiKeyNotFundException;
import com.mobvista.sdk.exception.AppIDNotFundException;

public class Manifest {

	private Context mContext;

	public Manifest(Context context) {
		mContext = context;
	}

	public String getApiKey() throws ApiKeyNotFundException {
		String apikey = "";
		try {
			// A null bundle, from a failed package lookup or absent meta-data, throws here and is
			// caught, leaving ""; a missing key yields null from Bundle.getString.
			apikey = getAppMetaData().getString(Constant.APIKEY);
		} catch (Exception e) {
			Log.e(Constant.MOBVISTA,
					"you should add your API KEY and APP ID in manifest tag");
		}

		return apikey;
	}

	public int getAppID() throws AppIDNotFundException {
		int appid = 0;
		try {
			// Bundle.getInt gives 0 for a missing key or a value not stored as an integer.
			appid = getAppMetaData().getInt(Constant.APPID);
		} catch (Exception e) {
			Log.e(Constant.MOBVISTA,
					"you should add your API KEY and APP ID in manifest tag");
		}

		return appid;
	}

	private Bundle getAppMetaData() {
		try {
			String packageName = mContext.getPackageName();
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

}
