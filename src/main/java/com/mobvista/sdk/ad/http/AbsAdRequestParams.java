/*
 * Collects what an ad request needs: a context, an ad type, a placement, an optional icon name and
 * a web view flag. toJson turns these, the app's manifest keys and device facts into one JSON
 * object. getPostRequestEntity wraps that object as the single form field and getUrl names the ad
 * address. The values are read when the entity is built, not when the setters run. So setFrom,
 * setIconName and setWebView must come before the request is sent.
 */
package com.mobvista.sdk.ad.http;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.framework.http.AbstractRequestPackage;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;
import com.mobvista.sdk.utils.UrlAdns;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad request: every value as one JSON object, Base64 encoded, posted as form field
 * Constant.AD_REQUEST_PARAM_NAME.
 */
public abstract class AbsAdRequestParams extends AbstractRequestPackage {
	private Context mContext;
	private AdType mAdType;
	private String mFrom;
	private String mIconName;
	private boolean mWebView;

	protected AbsAdRequestParams(Context context, AdType type, String from) {
		mContext = context;
		mAdType = type;
		mFrom = from;
	}

	public static AbsAdRequestParams getRequestParams(Context context,
			AdType type, String from) {
		// The class declares no abstract methods, so an empty anonymous subclass is enough to get
		// an instance; AnimationHttpTask subclasses it the same way to change only the URL.
		return new AbsAdRequestParams(context, type, from) {
		};
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setIconName(String iconName) {
		mIconName = iconName;
	}

	public void setWebView(boolean webView) {
		mWebView = webView;
	}

	/**
	 * The request as JSON: app id and key, ad type, placement, web view flag (1 or 0), icon name,
	 * SDK version and device facts. Null values are left out.
	 */
	JSONObject toJson() throws JSONException {
		// Manifest and DeviceUtil are created anew on each call, so every request carries the
		// device facts as they are at send time.
		Manifest manifest = new Manifest(mContext);
		DeviceUtil device = new DeviceUtil(mContext);
		JSONObject json = new JSONObject();
		json.put("appid", manifest.getAppID());
		json.putOpt("apikey", manifest.getApiKey());
		json.putOpt("adtype", mAdType == null ? null : mAdType.toString());
		json.putOpt("from", mFrom);
		// Unlike the optional keys, webview is always present, as YES or NO, even when setWebView
		// was never called, since the field defaults to false.
		json.put("webview", mWebView ? Constant.YES : Constant.NO);
		json.putOpt("icon_name", mIconName);
		json.put("sdkver", Constant.SDK_VERSION_NAME);
		json.putOpt("package", mContext.getPackageName());
		json.putOpt("imei", device.getIMEI());
		json.putOpt("androidid", device.getAndroidID());
		json.putOpt("model", Build.MODEL);
		json.putOpt("osver", Build.VERSION.RELEASE);
		json.putOpt("language", Locale.getDefault().toString());
		return json;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		try {
			// NO_WRAP keeps the Base64 text on one line. The form entity then percent-escapes its
			// '+', '/' and '=' characters.
			String encoded = Base64.encodeToString(toJson().toString().getBytes("UTF-8"),
					Base64.NO_WRAP);
			form.add(new BasicNameValuePair(Constant.AD_REQUEST_PARAM_NAME, encoded));
			return new UrlEncodedFormEntity(form, Constant.DEFAULT_ENCONDING);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only after a JSON or encoding failure, so the caller receives no entity at all
		// rather than a partial form.
		return null;
	}

	@Override
	public String getUrl() {
		return UrlAdns.getAdUrl();
	}

	@Override
	public int getRequestType() {
		return 2;
	}
}
