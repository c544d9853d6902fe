/*
 * Fetches the service settings, reusing a kept copy while it is fresh. request first checks
 * ServerCommPref. A young enough body is fed back through setContext, so it passes the same checks
 * as a live answer. Otherwise it posts the usual request JSON to the settings address. Only a body
 * that parsed with status 200 and a data object is kept, together with the current time.
 */
package com.mobvista.sdk.ad.http;

import android.content.Context;

import com.framework.common.base.AppException;
import com.framework.http.KGHttpClient;
import com.framework.http.ResponsePackage;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.dialog.AbsSizeDialog;
import com.mobvista.sdk.ad.entity.ServerCommEntity;
import com.mobvista.sdk.utils.ServerCommPref;
import com.mobvista.sdk.utils.UrlAdns;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the service for its settings ({"status":200,"data":{"float_wall_url":..}}). A status 200
 * answer is kept in ServerCommPref and reused for AbsSizeDialog.VALID_TIME.
 */
public class AnimationHttpTask {

	/**
	 * Never null; its getAdResponse() is null when no answer could be had.
	 */
	public AnimationHttpResponse request(Context context, AdType type) {
		AnimationHttpResponse response = new AnimationHttpResponse();
		ServerCommPref pref = new ServerCommPref(context);
		String kept = pref.getServerCommStr();
		if (kept != null
				&& System.currentTimeMillis() - pref.getTime() < AbsSizeDialog.VALID_TIME) {
			response.setContext(kept.getBytes());
			return response;
		}
		// Passing null as from leaves that key out of the JSON; apart from the overridden URL, the
		// body is built exactly as for an ad request.
		AbsAdRequestParams params = new AbsAdRequestParams(context, type, null) {
			@Override
			public String getUrl() {
				return UrlAdns.getServerCommUrl();
			}
		};
		try {
			// On failure the exception is swallowed and the response keeps a null entity, so
			// nothing is stored and the next call tries the network again.
			KGHttpClient.request(params, response);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (response.getAdResponse() != null) {
			// mBody is set only together with mEntity, so what is stored is always a body that
			// passed the status and data checks.
			pref.putServerCommStr(response.mBody);
			pref.putTime(System.currentTimeMillis());
		}
		return response;
	}

	public static class AnimationHttpResponse implements
			ResponsePackage<ServerCommEntity> {
		private String mBody;
		private ServerCommEntity mEntity;

		@Override
		public void setContext(byte[] data) {
			try {
				String body = new String(data, "UTF-8");
				JSONObject json = new JSONObject(body);
				JSONObject settings = json.optJSONObject("data");
				// A status other than 200, or a missing data object, leaves both fields null; to
				// callers that looks the same as no answer.
				if (json.optInt("status") == 200 && settings != null) {
					mEntity = new ServerCommEntity();
					mEntity.setFloatWallUrl(settings.optString("float_wall_url", null));
					mBody = body;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResponseData(ServerCommEntity t) {
		}

		public ServerCommEntity getAdResponse() {
			return mEntity;
		}
	}
}
