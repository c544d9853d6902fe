/*
 * Tests MobvistaAd against the local ad server. Each ad kind must come up, listener callbacks must
 * arrive in order, an empty campaign list must yield only failures, and lifecycle calls must reach
 * the plugin underneath. Recorder writes callback names into one list; await, showing and shows
 * poll until a condition holds. emptyDatabase and showing are static so that other test classes
 * can reuse them.
 */
package com.mobvista.cloud.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.mobvista.framework.content.R;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.dialog.OverLayDialog;
import com.mobvista.sdk.ad.view.AnimationLayout;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.FloatIconView;
import com.mobvista.sdk.db.AdnDBHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adserver.AdServerRule;

import static adserver.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MobvistaAdTest {
	/**
	 * Layout file whose view IDs R.getViewID resolves for the app-wall buttons.
	 */
	private static final String WALL = "/mvsdk/res/layout/mobvista_fullscreen.xml";

	@Rule
	public AdServerRule server = new AdServerRule();
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<String>();

	/**
	 * Records a fixed name per callback; subclasses can override a callback and call super so it
	 * is still recorded.
	 */
	private class Recorder implements AdListener {
		public void onAdClick() { events.add("click"); }
		public void onAdClose() { events.add("close"); }
		public void onAdFailToLoad() { events.add("fail"); }
		public void onAdLoaded() { events.add("loaded"); }
		public void onAdShow() { events.add("show"); }
	}

	/** Clears the SDK's cache and caps, which its static DB helper keeps from earlier tests. */
	public static void emptyDatabase(Context context) {
		// Deletes every row of each table (null where clause) but keeps the tables, so no cached
		// ad or frequency cap from a previous test survives in the static helper's database.
		for (String table : new String[] { "CacheAd", "FrequenceCap", "FrequenceID" })
			AdnDBHelper.getInstance(context).getWritableDatabase().delete(table, null, null);
	}

	@Before
	public void setUp() {
		emptyDatabase(act);
	}

	/**
	 * Scans every dialog ever shown, not just the latest, and matches the exact class, so
	 * subclasses do not count. The last showing match wins. The wait's own result is ignored, so
	 * null comes back if none appears in time. The one-element array lets the anonymous Callable
	 * hand the dialog out.
	 */
	public static Dialog showing(final Class<?> type) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d.getClass() == type && d.isShowing()) found[0] = d;
				return found[0] != null;
			}
		});
		return found[0];
	}

	private void await(final String event, final int count) throws Exception {
		assertTrue(events.toString(), waitFor(new Callable<Boolean>() {
			// At least count, not exactly count, so extra reports of the same event do not fail
			// the wait.
			public Boolean call() { return Collections.frequency(events, event) >= count; }
		}));
	}

	/**
	 * True only once the banner holds that campaign and its image has a drawable, so the image
	 * must have loaded, not just the ad data.
	 */
	private static boolean shows(final BannerAdImageLayout banner, final long campaign) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getEntity() != null && banner.getEntity().getCampaignid() == campaign
						&& banner.getImageView().getDrawable() != null;
			}
		});
	}

	@Test
	public void eachAdComesUp() throws Exception {
		MobvistaAd ad = new MobvistaAd(act);
		assertTrue(shows((BannerAdImageLayout) ad.getBannerAdView(act), 101));
		ad.showFullscreenAd();
		assertTrue(showing(FullScreenDialog.class) != null);
		ad.showOverlayAd();
		assertTrue(showing(OverLayDialog.class) != null);
		ad.showAppwallAd();
		showing(AppWallAdDialog.class).dismiss();

		ad.showSoftKittyAd(act, null);
		ViewGroup content = act.findViewById(android.R.id.content);
		// The soft-kitty ad is added as the last child of the content frame; clicking its first
		// child opens an app wall.
		ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(layer instanceof AnimationLayout);
		layer.getChildAt(0).performClick();
		showing(AppWallAdDialog.class).dismiss();

		ad.showFloatingAd(act, new Recorder());
		final View[] icon = new View[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The floating icon is its own window, so it is searched among the window
				// manager's root views rather than in the activity's hierarchy, and it counts only
				// once visible.
				for (String name : WindowManagerGlobal.getInstance().getViewRootNames())
					if (WindowManagerGlobal.getInstance().getRootView(name) instanceof FloatIconView)
						icon[0] = WindowManagerGlobal.getInstance().getRootView(name);
				return icon[0] != null && icon[0].getVisibility() == View.VISIBLE;
			}
		}));
		icon[0].performClick();
		await("show", 1);
		assertTrue(showing(AppWallAdDialog.class) != null);
	}

	@Test
	public void shownAppWallReportsToTheLoadsListener() throws Exception {
		final MobvistaAd ad = new MobvistaAd(act);
		ad.loadAppwallAd(act, new Recorder() {
			public void onAdLoaded() {
				super.onAdLoaded();
				ad.showAppwallAd();
			}
		});
		await("show", 1);
		Dialog wall = showing(AppWallAdDialog.class);
		wall.findViewById(R.getViewID(WALL, "download")).performClick();
		wall.findViewById(R.getViewID(WALL, "mobvista_btn")).performClick();
		await("close", 1);
		// "loaded" is removed because it comes before the show that this listener triggers; only
		// the show, click and close order is checked.
		events.removeAll(Arrays.asList("loaded"));
		assertEquals(Arrays.asList("show", "click", "close"), events);
		// Clicking download fetches the APK from the test server, which shows as a hit on its
		// path.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() { return server.hits("/apk/sample.apk") > 0; }
		}));
	}

	@Test
	public void noCampaigns() throws Exception {
		server.campaigns("{}");
		MobvistaAd ad = new MobvistaAd(act);
		ad.loadAppwallAd(act, new Recorder());
		await("fail", 1);
		ad.showFullscreenAd();
		await("fail", 2);
		ad.showOverlayAd();
		// Waits for more fails than the list's current size. Example: with two fails recorded this
		// waits for a third.
		await("fail", events.size() + 1);
		ad.showAppwallAd();
		await("fail", events.size() + 1);
		assertFalse(events.contains("loaded") || events.contains("show"));
		// Every dialog that ever opened must be closed again.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}

	@Test
	public void lifecycleReachesThePlugin() throws Exception {
		MobvistaAd ad = new MobvistaAd(act);
		BannerAdImageLayout banner = (BannerAdImageLayout) ad.getBannerAdView(act);
		assertTrue(shows(banner, 101));
		ad.onPause();
		// Thirty seconds of fake time pass while paused, and the banner must still show campaign
		// 101.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(101, banner.getEntity().getCampaignid());
		ad.onResume();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// After resume the same idle time rotates the banner to campaign 102.
		assertTrue(shows(banner, 102));

		ad.showAppwallAd();
		Dialog wall = showing(AppWallAdDialog.class);
		ad.onConfigurationChanged(new Configuration());
		// A configuration change must resize the open wall to the current display width.
		assertEquals(act.getWindowManager().getDefaultDisplay().getWidth(), wall.getWindow().getAttributes().width);
	}
}
