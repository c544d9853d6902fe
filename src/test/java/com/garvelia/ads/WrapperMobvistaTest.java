/*
 * Robolectric tests drive the real wrapper launcher through WrapperTestApp against the local ad
 * server that AdServerRule sets up for each test. Each test starts the activity with either the
 * shipped config (null) or a screen built by screen(). It then polls with AdServerRule.waitFor
 * until the SDK's banner, dialogs or floating views appear, or until the activity finishes. shown
 * and seen read only the latest Robolectric dialog and the current window views, so their answers
 * reflect what is on screen at the moment of the call.
 */
package com.garvelia.ads;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.dialog.OverLayDialog;
import com.mobvista.sdk.ad.view.AnimationLayout;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.ad.view.FloatIconView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServerRule;

import static com.garvelia.ads.WrapperTestApp.screen;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WrapperMobvistaTest {
	@Rule
	public AdServerRule server = new AdServerRule();

	/**
	 * Returns the latest dialog only when it is of the given class and still showing, otherwise
	 * null, so a dialog covered by a newer one counts as not shown.
	 */
	static Dialog shown(Class<?> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		return type.isInstance(d) && d.isShowing() ? d : null;
	}

	@Test
	public void shippedScreenShowsBannerIntroAndExitWall() throws Exception {
		WrapperTestApp app = WrapperTestApp.start(null).get();
		// Child 0 of the content frame is the app's own view and child 1 is the banner container;
		// the banner sits at index 1 inside it.
		ViewGroup container = (ViewGroup) app.frame().getChildAt(1);
		BaseAdWidget banner = (BaseAdWidget) container.getChildAt(1);
		assertTrue(AdServerRule.waitFor(() -> banner.getEntity() != null && shown(FullScreenDialog.class) != null));
		assertEquals(101, banner.getEntity().getCampaignid());

		// Back does not finish at once: the exit wall is shown first, and the activity only
		// finishes once that wall is dismissed.
		app.onBackPressed();
		assertFalse(app.isFinishing());
		assertTrue(AdServerRule.waitFor(() -> shown(AppWallAdDialog.class) != null));
		shown(AppWallAdDialog.class).dismiss();
		assertTrue(app.isFinishing());
	}

	/** The intro ads shown on app: each one's type name. */
	static String seen(WrapperTestApp app) {
		// Appends one name per intro ad found, so two ads at once give a joined string such as
		// "overlayappWall" and fail the equality check below; that is how "once" is tested.
		String seen = "";
		ViewGroup frame = app.frame();
		for (int i = 0; i < frame.getChildCount(); i++)
			seen += frame.getChildAt(i) instanceof AnimationLayout ? "animInterstitial" : "";
		// The context check keeps float icons left by activities from earlier loop iterations from
		// being counted.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			seen += v instanceof FloatIconView && v.getContext() == app ? "floatWall" : "";
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			seen += d instanceof OverLayDialog ? "overlay" : d instanceof AppWallAdDialog ? "appWall" : "";
		return seen;
	}

	@Test
	public void introShowsTheAdItsTypeNamesOnce() throws Exception {
		for (String type : new String[] { "overlay", "animInterstitial", "floatWall", "appWall", "bogus" }) {
			// Clears dialogs from the previous iteration so they are not taken as the latest one.
			ShadowDialog.reset();
			ActivityController<WrapperTestApp> c = WrapperTestApp.start(
					screen("{'type':'intro','network':'mobvista','params':{'mobvista_intro_type':'" + type + "'}}"));
			c.pause().resume();
			// The wait's result is not asserted: for "bogus" nothing ever appears, the wait times
			// out, and an empty string is expected.
			AdServerRule.waitFor(() -> !seen(c.get()).isEmpty());
			assertEquals(type.equals("bogus") ? "" : type, seen(c.get()));
		}
	}

	@Test
	public void exitBlocksBackUntilAFailedWallLoadFinishes() throws Exception {
		// An empty campaign list makes the exit wall's load fail.
		server.campaigns("{}");
		WrapperTestApp app = WrapperTestApp.start(screen("{'type':'exit','network':'mobvista'}")).get();
		app.onBackPressed();
		assertFalse(app.isFinishing());
		assertTrue(AdServerRule.waitFor(app::isFinishing));
	}
}
