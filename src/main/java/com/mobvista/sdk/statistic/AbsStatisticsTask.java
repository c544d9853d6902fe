/*
 * Base class for one statistics report sent over HTTP. Subclasses fill in parameters in initParams
 * and can block sending through canSend. execute checks the network, canSend and the URL, then
 * passes this object to KGHttpClient as both the request and the response handler. One Hashtable
 * of parameters feeds the GET query string, the POST body and toString. The response comes back
 * through setContext, which passes data to doWithResult and a null response to onFaile.
 */
package com.mobvista.sdk.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.framework.http.KGHttpClient;
import com.framework.http.RequestPackage;
import com.framework.http.ResponsePackage;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.MD5Util;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.Manifest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsStatisticsTask implements RequestPackage,ResponsePackage {
	/**
	 * Never cleared, so running execute again keeps keys from the earlier run and overwrites the
	 * common parameters with fresh values.
	 */
	private Hashtable<String, String> mParams = new Hashtable<String, String>();
	public static final String TAG = "Statistics";
	public static final String AUTHOER_KEY = "YOUR_AUTH_KEY";
	protected Context mContext;
	public AbsStatisticsTask(Context context) {
		this.mContext = context;
	}
	

	@Override
	public void getResponseData(Object t) {

	}

	@Override
	public String getGetRequestParams() {
		if (mParams == null || mParams.size() < 0)
			return "";
		// Hashtable does not keep insertion order, so {a=1,b=2} may come out as "a=1&b=2" or
		// "b=2&a=1".
		StringBuilder sb = new StringBuilder();
		Set<String> set = mParams.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			sb.append(key).append("=").append(mParams.get(key)).append("&");
		}
		// Removes the trailing '&'; an empty map gives "".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// With no parameters the POST entity is null.
		if (mParams != null && mParams.size() > 0) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try {
				if (mParams == null || mParams.size() < 0)
					return null;
				Set<String> set = mParams.keySet();
				JSONArray jsonArray=new JSONArray();
				JSONObject paramJson=new JSONObject();
				// All parameters go into one JSON object inside a one-element array, such as
				// [{"ts":"123"}]. That text is Base64-encoded with DEFAULT, which adds line
				// breaks, and sent as the single form field "data".
				for (String key : set) {
					paramJson.put(key, mParams.get(key));
				}
				jsonArray.put(paramJson);
				String json=jsonArray.toString();
				byte[] data=Base64.encode(json.getBytes(), Base64.DEFAULT);
				params.add(new BasicNameValuePair("data",new String(data)));
				return new UrlEncodedFormEntity(params);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	@Override
	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}

	public void execute() {
		 // Both checks run before any parameter is added, so a failed check leaves mParams
		 // untouched.
		 if(!NetWorkUtil.isNetworkAvailable(mContext)){
			 onFaile("network error");
			 return;
		 }
		if (!canSend()) {
			onFaile("can't send");
			return;
		}
		// Subclass parameters go in first, so a subclass value under a common key such as "ts" is
		// overwritten by addCommParams.
		initParams(mParams);
		addCommParams(mParams);
		try {
			// The catch covers both the URL check and the request, and reports either failure as
			// "server error".
			if(TextUtils.isEmpty(getUrl())){
				onFaile("url illegal");
				return;
			}
			KGHttpClient.request(this, this);
		} catch (Exception e) {
			onFaile("server error");
		}
	}

	private void addCommParams(Hashtable<String, String> params) {
		// One timestamp feeds both "ts" and "sign", so the two always agree. The sign is the
		// lower-case MD5 of the key, "3.0.0" and that timestamp.
		long currentTime = System.currentTimeMillis();
		Manifest mani = new Manifest(mContext);
		DeviceUtil dev = new DeviceUtil(mContext);

		params.put("sdkver", "3.0.0");
		params.put("appid", mani.getAppID()+"");
		String imei = dev.getIMEI();
		// IMEI and Android ID are left out when null rather than sent empty.
		if (imei != null) {
			params.put("imei", imei);
		}
		String androidId = dev.getAndroidID();
		if (androidId != null) {
			params.put("androidid", androidId);
		}
		params.put("ts", currentTime + "");
		params.put("sign", MD5Util.getLowerMd5(AUTHOER_KEY + "3.0.0" + currentTime));
	}

	public abstract void initParams(Hashtable<String, String> params);

	public void doWithResult(byte[] data) {
		LogUtil.d(TAG, getClass().getSimpleName() + " result:"
				+ new String(data));
	}

	/**
	 * Does nothing here; subclasses override it to react to the failure messages passed in by
	 * execute and setContext.
	 */
	public void onFaile(String msg) {
	}

	@Override
	public void setContext(byte[] data) {
		// A null response counts as a server error; any data goes to doWithResult.
		if (data != null) {
			doWithResult(data);
		}else onFaile("server error");
	}

	public boolean canSend() {
		return true;
	}

	@Override
	public String toString() {
		// Shows the current parameters in GET form, so before execute it lists nothing.
		return getClass().getSimpleName() + "(params-> " + getGetRequestParams()
				+ "。 )";
	}



}
