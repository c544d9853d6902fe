/*
 * Robolectric tests for the overlay dialog that SDKHelper owns. It shows either a preloaded HTML
 * page, whose script calls jsTracking, jsOnclick and jsDismiss through the "android" interface, or
 * a native widget whose pages advance on a timer until touched. camp and overlays build the
 * campaign JSON that the AdServerRule serves, and hit counts on the server show which tracking and
 * click URLs were requested. setUp resets the database helper singleton and builds a new activity
 * for each test.
 */
package com.mobvista.sdk.ad.dialog;

import static adserver.AdServerRule.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerRule;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import com.mobvista.framework.content.R;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.ExViewPager;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.ad.webview.AdWebView;
import com.mobvista.sdk.db.AdnDBHelper;
import com.mobvista.sdk.utils.SDKUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverlayAdTest {
	static final String LAYOUT = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";
	static final String PAGE = "http://cdn.adsdk.example/html/i6.html";
	@Rule public AdServerRule server = new AdServerRule();
	SDKHelper helper;

	@Before
	public void setUp() throws Exception {
		// Clears the static mInstance so that the next use builds a new database helper rather
		// than reusing one from an earlier test's activity.
		Field f = AdnDBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKUtils.init(activity);
		helper = new SDKHelper(activity);
	}

	/**
	 * Builds one campaign object: package p<id>, a click URL ending in <id>.apk, and tracking and
	 * impression URLs tagged with c=<id>. extra is inserted raw before the closing brace, so it
	 * must begin with a comma. For example, camp(6201, "") gives a click path of /click/6201.apk.
	 */
	static String camp(int id, String extra) {
		return "{\"campaignid\":" + id + ",\"packagename\":\"p" + id + "\",\"clickurl\":\"http://click.adsdk.example/click/"
				+ id + ".apk\",\"trackingurl\":\"http://track.adsdk.example/track?c=" + id
				+ "\",\"only_impression\":\"http://track.adsdk.example/impression?c=" + id + "\",\"imgurl\":\"http://img.adsdk.example/img/ad.png\"" + extra + "}";
	}

	void overlays(int... ids) throws Exception {
		StringBuilder s = new StringBuilder();
		// Joins the campaigns with commas, with no comma before the first.
		for (int id : ids) s.append(s.length() == 0 ? "" : ",").append(camp(id, ""));
		server.campaigns("{\"overlay\":{\"html_overlay\":[" + s + "]}}");
	}

	/**
	 * Runs the main looper forward by ms, which is how the tests drive the page-rolling timer.
	 */
	static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

	@Test
	public void preloadedPageShowsAndItsScriptCallsWork() throws Exception {
		String page = ",\"html_url\":\"" + PAGE + "\"";
		// Both campaigns use the same page. The second campaign's click URL is changed to
		// sample.apk, so its clicks are counted under /apk/sample.apk.
		server.campaigns("{\"overlay\":{\"html_overlay\":[" + camp(6201, page) + ","
				+ camp(6202, page).replace("6202.apk", "sample.apk") + "]}}");
		// The page references an image relative to its folder and calls jsOnclick(6202) from a
		// link.
		Files.write(new File(server.dataDir, "html/i6.html").toPath(),
				"<img src=\"../img/banner.png\"><a onclick=\"android.jsOnclick(6202)\">go</a>".getBytes());
		boolean[] got = new boolean[1];
		helper.loadOverlayDatas(new AdCallbackListener() {
			public void onReceiveAd() { got[0] = true; }
			public void onFailedToReceiveAd() {}
		});
		OverLayDialog d = helper.getmOverLayDialog();
		assertTrue(waitFor(() -> got[0] && d.isSavedRes()));
		// The preload fetched the image that the page references, once.
		assertEquals(1, server.hits("/img/banner.png"));

		helper.showOverlayAd(null);
		ShadowLooper.idleMainLooper();
		AdWebView wv = d.mAdWebViewLayout.getAdWebView();
		assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
		// The dialog itself is registered as the page's "android" script interface.
		assertSame(d, shadowOf(wv).getJavascriptInterface("android"));
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
		assertTrue(waitFor(() -> d.isShowing() && server.hits("/track") == 1));

		// Calls for an unknown campaign 9999 request nothing. For 6202 the test expects one more
		// track hit and two /apk/sample.apk hits, and 6201's click URL is never requested.
		d.jsTracking(9999);
		d.jsOnclick(9999);
		d.jsTracking(6202);
		d.jsOnclick(6202);
		assertTrue(waitFor(() -> server.hits("/track") == 2 && server.hits("/apk/sample.apk") == 2));
		assertEquals(0, server.hits("/click/6201.apk"));
		d.jsDismiss();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
	}

	@Test
	public void nativeOverlayPagesRollUntilTouched() throws Exception {
		overlays(6211, 6212, 6213);
		helper.showOverlayAd(null);
		OverLayDialog d = helper.getmOverLayDialog();
		assertTrue(waitFor(d::isShowing));
		View w = d.mNativeOverlayWidget;
		ExViewPager vp = w.findViewById(R.getViewID(LAYOUT, "vp_content"));
		// After 1500 ms the title and the third page dot are visible, and the adapter holds three
		// pages starting at page 0. At 4000 ms the pager is on page 1 and at 9000 ms on page 2.
		// After an ACTION_DOWN, twelve more seconds do not move it.
		idle(1500);
		assertEquals(View.VISIBLE, w.findViewById(R.getViewID(LAYOUT, "tv_title")).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.getViewID(LAYOUT, "iv_point_3")).getVisibility());
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());
		idle(2500);
		assertEquals(1, vp.getCurrentItem());
		idle(5000);
		assertEquals(2, vp.getCurrentItem());
		vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(12000);
		assertEquals(2, vp.getCurrentItem());
	}

	@Test
	public void aResetWidgetTracksItsFirstAdOnceAndRollsNothingWithoutAds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Long> tracked = new ArrayList<Long>();
		// Builds the widget directly with a tracking callback that records each tracked campaign
		// id.
		NativeOverLayWidget w = new NativeOverLayWidget(activity, helper, (e, f) -> tracked.add(e.getCampaignid()), null, "html_overlay");
		activity.setContentView(w);
		List<ApkAdEntity> ads = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < 3; i++) {
			ads.add(new ApkAdEntity());
			ads.get(i).setCampaignid(i);
		}
		w.setEntityList(ads);
		((ExViewPager) w.findViewById(R.getViewID(LAYOUT, "vp_content"))).setCurrentItem(2);
		tracked.clear();
		w.resetAd();
		w.displayAd();
		idle(400);
		assertEquals(List.of(0L), tracked);
		// With a null list, displayAd followed by ten seconds of looper time must not throw.
		w.setEntityList(null);
		w.displayAd();
		idle(10000);
	}

	@Test
	public void yesClicksThePageShownAndNoCloses() throws Exception {
		overlays(6221, 6222, 6223);
		helper.showOverlayAd(null);
		OverLayDialog d = helper.getmOverLayDialog();
		assertTrue(waitFor(d::isShowing));
		// The campaigns are swapped while the dialog shows; the test expects a second /api/ad
		// request, which refills the list for the next show.
		overlays(6224, 6225, 6226);
		idle(1000);
		assertTrue(waitFor(() -> server.hits("/api/ad") == 2));
		View w = d.mNativeOverlayWidget;
		((ExViewPager) w.findViewById(R.getViewID(LAYOUT, "vp_content"))).setCurrentItem(1);
		w.findViewById(R.getViewID(LAYOUT, "tv_yes")).performClick();
		assertTrue(waitFor(() -> server.hits("/click/6222.apk") == 1));
		w.findViewById(R.getViewID(LAYOUT, "tv_no")).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());

		Thread.sleep(1000);
		helper.showOverlayAd(null);
		assertTrue(waitFor(d::isShowing));
		idle(1000);
		// After reopening, the first page belongs to the refilled list, so "yes" requests 6224 and
		// never 6221 or 6223.
		w.findViewById(R.getViewID(LAYOUT, "tv_yes")).performClick();
		assertTrue(waitFor(() -> server.hits("/click/6224.apk") == 1));
		assertEquals(0, server.hits("/click/6221.apk") + server.hits("/click/6223.apk"));
	}
}
