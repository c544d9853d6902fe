/*
 * Tests screens that mix the stap network with mobvista. The first test checks banner order, the
 * intro dialog and the exit ad, which leaves a toast and finishes the activity. The second test
 * checks which option supplies stap's init ids: a mobvista option or a later stap option carrying
 * ids does not count.
 */
package com.garvelia.ads;

import android.view.ViewGroup;

import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.startapp.android.publish.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServerRule;

import static com.garvelia.ads.WrapperTestApp.screen;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WrapperStapTest {
	@Rule
	public AdServerRule server = new AdServerRule();

	@Test
	public void stapScreenShowsBannerFirstIntroOnResumeAndExitAd() throws Exception {
		WrapperTestApp app = WrapperTestApp.start(screen("{'type':'banner','network':'mobvista'},"
				+ "{'type':'banner','network':'stap','params':{'stap_dev_id':'1','stap_app_id':'2'}},"
				+ "{'type':'intro','network':'stap'},{'type':'exit','network':'stap'}")).get();
		ViewGroup container = (ViewGroup) app.frame().getChildAt(1);
		// The stap banner lands at index 0, ahead of the mobvista banner, even though the config
		// lists mobvista first.
		assertTrue(container.getChildAt(0) instanceof Banner);
		assertTrue(container.getChildAt(1) instanceof BannerAdImageLayout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		app.onBackPressed();
		// The stap exit ad leaves a toast reading "ad", and back then finishes the activity
		// directly.
		assertEquals("ad", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isFinishing());
	}

	@Test
	public void initIdsComeFromTheFirstOptionOfStapItself() throws Exception {
		WrapperTestApp.start(screen("{'type':'exit','network':'mobvista','params':{'stap_dev_id':'1','stap_app_id':'2'}},"
				+ "{'type':'intro','network':'stap'},"
				+ "{'type':'banner','network':'stap','params':{'stap_dev_id':'1','stap_app_id':'2'}}"));
		// The first stap option is the intro, which has no ids. No intro dialog appears even
		// though the earlier mobvista exit option and the later stap banner both carry ids.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
