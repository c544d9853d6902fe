/*
 * Carries the refresh time for a banner request; it holds the SDK default until set.
 */
package com.mobvista.cloud.sdk;

import com.mobvista.sdk.utils.Constant;

/**
 * Options of an ad request; the banner refresh time is in seconds.
 */
public class AdOption {
	private int refreshTime = Constant.DEFUALT_REFRESHTIME;

	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * The value is not checked: zero or a negative number is stored as given.
	 */
	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}
}
