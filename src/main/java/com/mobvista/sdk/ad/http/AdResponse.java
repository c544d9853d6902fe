/*
 * Holds one parsed answer, built by AdHttpResponse.setContext with status 0 when the body had
 * none. Callers read it only through getStatus and getData.
 */
package com.mobvista.sdk.ad.http;

import org.json.JSONArray;

/**
 * The service's answer to an ad request: status 200 with the ads in data, 300 when there is none.
 */
public class AdResponse {
	private int mStatus;
	private String mMsg;
	private String mAdType;
	private JSONArray mData;

	public AdResponse(int status, String msg, String adType, JSONArray data) {
		mStatus = status;
		mMsg = msg;
		mAdType = adType;
		mData = data;
	}

	public int getStatus() {
		return mStatus;
	}

	public JSONArray getData() {
		return mData;
	}
}
