/*
 * Robolectric tests that start WrapperTestApp with a screen config, or with null, and check the
 * view tree it builds. They look at the content at child 0 of the frame, the banner container at
 * child 1, the content margin and the intro dialog. Each test runs under AdServerRule, so HTTP
 * requests made during the test go to the local server.
 */
package com.garvelia.ads;

import android.app.Dialog;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServerRule;

import static com.garvelia.ads.WrapperTestApp.screen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WrapperActivityTest {
	/**
	 * A params fragment appended to the 'stap' entries; the screen entries use single quotes
	 * throughout.
	 */
	static final String STAP_IDS = "'params':{'stap_dev_id':'1','stap_app_id':'2'}";
	@Rule
	public AdServerRule server = new AdServerRule();

	@Test
	public void shippedScreenPutsTheBannerContainerOnTopOfTheContent() throws Exception {
		ActivityController<WrapperTestApp> c = WrapperTestApp.start(null);
		WrapperTestApp app = c.get();
		View container = app.frame().getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
		TextView content = (TextView) app.frame().getChildAt(0);
		assertEquals(app.getString(R.string.app_name), content.getText().toString());
		assertTrue(container instanceof PloomLinearLayout);
		// 50 dp in pixels: 50 at density 1, and 100 at density 2.
		assertEquals((int) (50 * app.getResources().getDisplayMetrics().density), lp.height);
		assertEquals(Gravity.TOP, lp.gravity);
		assertEquals(View.INVISIBLE, container.getVisibility());

		c.visible();
		// visible() attaches the window. Idling the main looper then runs whatever was posted to
		// the main thread, so layout and the container's visibility change have happened before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(lp.height, container.getHeight());
		// The content is pushed down by exactly the container's height.
		assertEquals(lp.height, app.contentMargin());
		assertEquals(0, container.getTop());
	}

	@Test
	public void screenWithoutConfigTurnsAdsOffAndBackFinishes() throws Exception {
		// A config with an empty screens object: no container is added, the margin stays 0 and
		// back finishes the activity.
		WrapperTestApp app = WrapperTestApp.start("{\"screens\":{}}").get();
		assertEquals(1, app.frame().getChildCount());
		assertEquals(0, app.contentMargin());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void unknownNetworkIsSkippedAndEachResizeSetsTheContentMargin() throws Exception {
		// Only the intro entry shows anything here; the banner entry's network leaves the
		// container empty at WRAP_CONTENT.
		WrapperTestApp app = WrapperTestApp.start(screen("{'type':'banner','network':'admob'},"
				+ "{'type':'intro','network':'stap'," + STAP_IDS + "}")).visible().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup container = (ViewGroup) app.frame().getChildAt(1);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, container.getLayoutParams().height);

		// An 80 px child resizes the container. After idling, the margin has followed to 80 and
		// the container is visible.
		container.addView(new View(app), new LinearLayout.LayoutParams(10, 80));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, app.contentMargin());
		assertEquals(View.VISIBLE, container.getVisibility());
	}

	@Test
	public void lifecycleReachesEveryNetwork() throws Exception {
		ActivityController<WrapperTestApp> c = WrapperTestApp.start(screen("{'type':'banner','network':'mobvista'},"
				+ "{'type':'intro','network':'stap'," + STAP_IDS + "},{'type':'exit','network':'stap'}"));
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		// Lifecycle calls are checked through messages logged under the "TB" tag.
		assertTrue(logged(">>Resume"));
		c.pause();
		// Pausing the activity closes the intro dialog.
		assertFalse(intro.isShowing());
		c.stop().destroy();
		assertTrue(logged(">>Destroy"));
	}

	static boolean logged(String msg) {
		// Only an exact message match counts; other tags and partial text do not.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TB"))
			if (item.msg.equals(msg))
				return true;
		return false;
	}
}
