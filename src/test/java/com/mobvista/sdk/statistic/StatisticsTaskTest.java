package com.mobvista.sdk.statistic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import adserver.AdServerRule;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTaskTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	static class Report extends AbsStatisticsTask {
		String url = "http://logapi.adsdk.example/api/optimize/report";
		boolean send = true;
		String failure;
		String result;

		Report(Context context) {
			super(context);
		}

		public void initParams(Hashtable<String, String> params) {
			params.put("event", "install");
		}

		public String getUrl() {
			return url;
		}

		public int getRequestType() {
			return 2;
		}

		public boolean canSend() {
			return send;
		}

		public void onFaile(String msg) {
			failure = msg;
		}

		public void doWithResult(byte[] data) {
			result = new String(data);
		}
	}

	@Test
	public void executePostsSignedParametersAndHandsOnTheReply() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Report report = new Report(context);
		report.execute();

		assertNull(report.failure);
		assertEquals("{\"status\":100}", report.result.trim());
		String form = server.server.lastBody("/api/optimize/report");
		assertTrue(form.startsWith("data="));
		String data = URLDecoder.decode(form.substring(5), "UTF-8");
		JSONArray array = new JSONArray(new String(Base64.decode(data, Base64.DEFAULT)));
		assertEquals(1, array.length());
		JSONObject p = array.getJSONObject(0);
		assertEquals("install", p.getString("event"));
		assertEquals("3.0.0", p.getString("sdkver"));
		assertEquals("10001", p.getString("appid"));
		assertEquals("356938035643809", p.getString("imei"));
		assertEquals("a1b2c3", p.getString("androidid"));
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				(AbsStatisticsTask.AUTHOER_KEY + "3.0.0" + p.getString("ts")).getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), p.getString("sign"));
	}

	@Test
	public void failuresAreReportedBeforeAnyRequest() {
		Report report = new Report(context);
		report.url = "";
		report.execute();
		assertEquals("url illegal", report.failure);

		report.send = false;
		report.execute();
		assertEquals("can't send", report.failure);

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		report.execute();
		assertEquals("network error", report.failure);
		assertEquals(0, server.hits("/api/optimize/report"));
	}
}
