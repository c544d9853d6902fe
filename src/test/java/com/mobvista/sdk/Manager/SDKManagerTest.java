/*
 * Runs SDKManager's remaining entry points in one sequence, and the order matters. The banner is
 * created and shown first so that it holds an entity by the time onDestory is checked. The quit
 * dialog comes next. onPause must come before the clock is advanced so the return ad's wait runs
 * from the pause. The splash dialog follows, and onDestory runs last.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;

import com.mobvista.cloud.sdk.MobvistaAdTest;
import com.mobvista.sdk.ad.dialog.QuitDialog;
import com.mobvista.sdk.ad.dialog.ReturnedDialog;
import com.mobvista.sdk.ad.dialog.SplashDialog;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import adserver.AdServerRule;

import static com.mobvista.cloud.sdk.MobvistaAdTest.showing;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The calls PluginProxy makes that MobvistaAdTest and PluginProxyTest do not reach. SDKHelper reads
 * the test's clock, so the return ad's five minutes after a pause can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mobvista.sdk.ad.common")
public class SDKManagerTest {
	@Rule
	public AdServerRule server = new AdServerRule();

	@Test
	public void everyCallDoesWhatItsHelperDoes() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears cached ads and frequency caps left in the SDK's static database by earlier tests.
		MobvistaAdTest.emptyDatabase(act);
		SDKManager manager = new SDKManager(act);
		BannerAdImageLayout banner = manager.getBannerView(act, 20);
		manager.showBannerAd(banner, null);
		manager.showQuitAds();
		assertNotNull(showing(QuitDialog.class));
		manager.onPause();
		// Six minutes is past the five-minute wait counted from onPause.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		manager.showReturnAds();
		assertNotNull(showing(ReturnedDialog.class));
		manager.showSplashAd(android.R.drawable.star_on, "App");
		assertNotNull(showing(SplashDialog.class));
		assertNotNull(banner.getEntity());
		manager.onDestory();
		// onDestory clears the banner's entity.
		assertNull(banner.getEntity());
	}
}
