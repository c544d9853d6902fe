/*
 * Tests that PluginProxy passes each load and show to the mobvista SDK and reports the result
 * through IPlugingListener. Each report carries the caller's request code, the network name, the
 * ad type and the unit. Events are stored as space-joined strings, and await polls until one exact
 * string is present. start() must run before any proxy call: it empties the SDK cache tables,
 * initialises the proxy and installs the recording listener.
 */
package com.mobvista.cloud.plugin.mobvista;

import android.app.Activity;

import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.cloud.sdk.MobvistaAdTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServerRule;

import static adserver.AdServerRule.waitFor;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginProxyTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final PluginProxy proxy = new PluginProxy();
	private final List<String> events = new ArrayList<String>();

	private void start() {
		MobvistaAdTest.emptyDatabase(act);
		proxy.init(act, null, null);
		proxy.setPluginListener(new IPlugingListener() {
			public void onAdClick(long code, String name, String type, String unit) { add("click", code, name, type, unit); }
			public void onAdClose(long code, String name, String type, String unit) { add("close", code, name, type, unit); }
			public void onAdFailToLoad(long code, String name, String type, String unit) { add("fail", code, name, type, unit); }
			public void onAdLoaded(long code, String name, String type, String unit) { add("loaded", code, name, type, unit); }
			public void onAdShow(long code, String name, String type, String unit) { add("show", code, name, type, unit); }
		});
	}

	private void add(String event, long code, String name, String type, String unit) {
		// Example: add("loaded", 2, "mobvista", "full_screen", "u") stores "loaded 2 mobvista
		// full_screen u"; an empty unit leaves a trailing space.
		events.add(event + " " + code + " " + name + " " + type + " " + unit);
	}

	private void await(final String event) throws Exception {
		// The event list is the failure message, so a timeout shows what was actually reported.
		assertTrue(events.toString(), waitFor(new Callable<Boolean>() {
			public Boolean call() { return events.contains(event); }
		}));
	}

	@Test
	public void loadsAndShowsReportUnderTheirRequest() throws Exception {
		start();
		proxy.getBannerAdView(1, act, null, "b");
		// A banner reports "show", not just "loaded", once its ad is up.
		await("show 1 mobvista banner b");
		proxy.showInterstitialAd(1);
		proxy.showOverlayAd(1);
		// No listener event is awaited for these two shows; the test polls the proxy's fullscreen
		// dialog and the helper's overlay dialog directly.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return proxy.mFullScreenDialog.isShowing()
						&& proxy.mSdkManager.getHelper().getmOverLayDialog().isShowing();
			}
		}));
		proxy.loadInterstitialAd(2, act, null, "u");
		await("loaded 2 mobvista full_screen u");
		proxy.loadOverlayAd(3, act);
		// Overlay and app-wall loads take no unit, so the expected string ends with a space after
		// the type.
		await("loaded 3 mobvista overlay ");
		proxy.loadAppWallAd(4, act);
		await("loaded 4 mobvista appwall ");
		proxy.showAppWallAd(4);
		await("show 4 mobvista appwall ");
	}

	@Test
	public void failedLoadsReportFailToLoad() throws Exception {
		// With no campaigns every load fails, and each failure is still reported under its own
		// request code and type.
		server.campaigns("{}");
		start();
		proxy.loadInterstitialAd(1, act, null, "u");
		await("fail 1 mobvista full_screen u");
		proxy.loadOverlayAd(2, act);
		await("fail 2 mobvista overlay ");
		proxy.loadAppWallAd(3, act);
		await("fail 3 mobvista appwall ");
		proxy.getBannerAdView(4, act, null, "b");
		await("fail 4 mobvista banner b");
	}
}
