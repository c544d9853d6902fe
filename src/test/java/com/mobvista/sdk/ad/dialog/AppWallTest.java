/*
 * Tests the 3D app wall. SDKHelper.loadAppWallDatas fetches the campaigns the test server returns,
 * and showAppWall opens a dialog with a CoverFlow gallery. Each item shown sends a tracking hit,
 * clicks are routed by URL, and the close button ends the dialog. load serves the given list,
 * marks the cached 3d_appwall entry used up so a fresh fetch happens, and writes its callbacks
 * into the same events list as the AdListener. view and text look up views in the latest dialog by
 * the fullscreen layout's IDs.
 */
package com.mobvista.sdk.ad.dialog;

import static org.junit.Assert.*;

import android.app.*;
import android.view.View;
import android.widget.*;

import adserver.AdServerRule;

import com.mobvista.framework.content.R;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.view.CoverFlow;
import com.mobvista.sdk.ad.view.FullScreenAdWidget;
import com.mobvista.sdk.utils.SDKUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	/**
	 * Vector synchronises each add and read on the shared list.
	 */
	List<String> events = new Vector<String>();
	AdListener listener = new AdListener() {
		public void onAdClick() { events.add("click"); }
		public void onAdClose() { events.add("close"); }
		public void onAdError(MsgEntity msg) { }
		public void onAdShow() { }
		public void onNoAd() { events.add("noad"); }
	};
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	SDKHelper helper;

	void load(String wall) throws Exception {
		server.campaigns(("{'full_screen':{'3d_appwall':[" + wall + "]}}").replace('\'', '"'));
		SDKUtils.init(activity);
		helper = new SDKHelper(activity);
		new CacheAdManager().updateAdToCache(AdType.full_screen, "3d_appwall", 1, activity);
		helper.loadAppWallDatas(new AdCallbackListener() {
			public void onReceiveAd() { events.add("received"); }
			public void onFailedToReceiveAd() { events.add("failed"); }
		});
	}

	String ad(int id, String click) {
		return "{'campaignid':" + id + ",'app_name':'n" + id + "','appdesc':'d" + id + "','clickurl':'http://a.example/"
				+ click + "','trackingurl':'http://a.example/track?c=" + id + "'}";
	}

	<T extends View> T view(String id) {
		return ShadowDialog.getLatestDialog().findViewById(R.getViewID("/mvsdk/res/layout/mobvista_fullscreen.xml", id));
	}

	String text() {
		return this.<TextView>view("name").getText() + " " + this.<TextView>view("appDesc").getText();
	}

	@Test
	public void loadShowSelectClickAndClose() throws Exception {
		load(ad(1, "click/sample.apk") + "," + ad(2, "html/landing.html"));
		assertTrue(AdServerRule.waitFor(() -> events.contains("received")));
		helper.showAppWall(listener);
		// Showing the wall tracks only the first item; selecting the second adds the second hit.
		assertTrue(AdServerRule.waitFor(() -> server.hits("/track") == 1));
		Dialog d = ShadowDialog.getLatestDialog();
		CoverFlow gallery = view("gallery_flow");
		assertTrue(d.isShowing());
		assertEquals(2, gallery.getCount());
		assertEquals("n1 d1", text());

		gallery.setSelection(1);
		assertTrue(AdServerRule.waitFor(() -> server.hits("/track") == 2));
		assertEquals("n2 d2", text());
		ShadowApplication app = Shadows.shadowOf(activity.getApplication());
		view("download").performClick();
		assertTrue(AdServerRule.waitFor(() -> app.peekNextStartedActivity() != null));
		// Download acts on the selected item, whose html click URL is opened by an intent carrying
		// that URL.
		assertEquals("http://a.example/html/landing.html", app.getNextStartedActivity().getDataString());
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertTrue(AdServerRule.waitFor(() -> app.peekNextStartedActivity() != null));
		// Clicking item 0, whose URL is an APK, starts an activity typed as an Android package
		// archive.
		assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());

		view("mobvista_btn").performClick();
		assertFalse(d.isShowing());
		events.removeAll(List.of("received"));
		// The two clicks and the close, in that order, once the load callback is removed.
		assertEquals(List.of("click", "click", "close"), events);
	}

	@Test
	public void emptyListFailsTheLoadAndShowsNothing() throws Exception {
		// An empty list fails the load; the later show reports "noad" and opens no dialog.
		load("");
		assertTrue(AdServerRule.waitFor(() -> events.contains("failed")));
		helper.showAppWall(listener);
		assertTrue(AdServerRule.waitFor(() -> events.contains("noad")));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loadBeforeTheFirstShowRuns() throws Exception {
		load("");
		// loadAd on a new wall dialog returns true even before any show; the idle runs the work it
		// posted.
		assertTrue(new AppWallAdDialog(activity, helper, false, "3d_appwall").loadAd());
		ShadowLooper.idleMainLooper();
	}

	int progressBarTop(int width) {
		// Measures a fresh item at the given width and 2000 px height, then reads its private
		// mProgressBar's top margin.
		FullScreenAdWidget item = new FullScreenAdWidget(activity);
		item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		return ((RelativeLayout.LayoutParams) ((View) ReflectionHelpers.getField(item, "mProgressBar")).getLayoutParams()).topMargin;
	}

	@Test
	public void eachItemPlacesItsProgressBarByItsOwnFit() {
		SDKUtils.init(activity);
		// The margin is not proportional to width (240 gives 122, 960 gives 239, not 488), so each
		// item works out its own fit.
		assertEquals(122, progressBarTop(240));
		assertEquals(239, progressBarTop(960));
	}
}
