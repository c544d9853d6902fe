/*
 * Sends one ad request through KGHttpClient and gives back the parsed answer. AdHttpResponse
 * receives the raw body in setContext and turns it into an AdResponse. request returns that
 * holder, so callers read getAdResponse() and must allow for both a null holder and a null answer
 * inside it.
 */
package com.mobvista.sdk.ad.http;

import com.framework.common.base.AppException;
import com.framework.http.KGHttpClient;
import com.framework.http.ResponsePackage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an ad request and reads the answer {"status":..,"msg":..,"adtype":..,"data":[..]}.
 */
public class AdHttpTask {

	/**
	 * Null when the server can't be reached. A body that is not JSON gives a response whose
	 * getAdResponse() is null.
	 */
	public AdHttpResponse request(AbsAdRequestParams params) {
		AdHttpResponse response = new AdHttpResponse();
		try {
			// A failure here is turned into a null return, so callers cannot tell a network error
			// from a timeout; BannerAdImageLayout reports both as "time out".
			KGHttpClient.request(params, response);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}

	public static class AdHttpResponse implements ResponsePackage<AdResponse> {
		private AdResponse mAdResponse;

		@Override
		public void setContext(byte[] data) {
			try {
				JSONObject json = new JSONObject(new String(data, "UTF-8"));
				// optInt gives 0 when status is missing, and msg and adtype fall back to null
				// rather than to an empty string. Only data may be a null array.
				mAdResponse = new AdResponse(json.optInt("status"),
						json.optString("msg", null), json.optString("adtype", null),
						json.optJSONArray("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResponseData(AdResponse t) {
		}

		public AdResponse getAdResponse() {
			return mAdResponse;
		}

		public void setAdResponse(AdResponse adResponse) {
			mAdResponse = adResponse;
		}
	}
}
