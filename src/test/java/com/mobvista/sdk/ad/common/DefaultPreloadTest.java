/*
 * Tests how SDKHelper.loadDefaultAd preloads the html and quit overlay placements according to
 * PreloadPref state. The first run, with both entries used up, fetches both and caches them not
 * ready, then stores state "not" (the quit state carries "3.0.0"). A run under that state makes no
 * request and builds no overlay dialog. Once the state is "sure", a run caches the resources as
 * ready and builds the dialog.
 */
package com.mobvista.sdk.ad.common;

import static org.junit.Assert.*;

import android.app.Activity;

import adserver.AdServerRule;

import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.utils.PreloadPref;
import com.mobvista.sdk.utils.PreloadPref.StateAdType;
import com.mobvista.sdk.utils.SDKUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DefaultPreloadTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	CacheAdManager cache = new CacheAdManager();

	SDKHelper run() {
		// SDKUtils must be initialised before the helper is built; each run makes a new helper.
		SDKUtils.init(activity);
		SDKHelper helper = new SDKHelper(activity);
		helper.loadDefaultAd();
		return helper;
	}

	/**
	 * True only when the entry exists and its ready flag matches the given value.
	 */
	boolean cached(String from, boolean ready) {
		return cache.hasCacheAd(AdType.overlay, from, activity)
				&& cache.getCacheAd(AdType.overlay, from, activity).isResouceCached() == ready;
	}

	@Test
	public void firstRunFetchesNotShownRunWaitsShownRunPreloadsDialogs() throws Exception {
		// Marking both placements used up forces the first run to fetch them.
		cache.updateAdToCache(AdType.overlay, "html_overlay", 1, activity);
		cache.updateAdToCache(AdType.overlay, "quit_overlay", 1, activity);
		run();
		assertTrue(AdServerRule.waitFor(() -> cached("html_overlay", false) && cached("quit_overlay", false)));
		PreloadPref pref = new PreloadPref(activity);
		assertEquals("not", pref.getOverlayState());
		assertEquals("not3.0.0", pref.getQuitState());

		SDKHelper next = run();
		// Absence is being checked, so a fixed sleep and a looper idle stand in for a wait.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(next.getmOverLayDialog());
		// Still the two requests from the first run: the second run made none.
		assertEquals(2, server.hits("/api/ad"));

		pref.putOverlayState(StateAdType.sure);
		// The quit state carries the same version suffix as the stored "not3.0.0".
		pref.putQuitState(StateAdType.sure + "3.0.0");
		next = run();
		assertTrue(AdServerRule.waitFor(() -> cached("html_overlay", true) && cached("quit_overlay", true)));
		assertNotNull(next.getmOverLayDialog());
	}
}
