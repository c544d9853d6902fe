/*
 * Checks the windows of the two native dialogs that SDKHelper opens, with no ad server. The
 * fly-in's window fills the screen in both directions. The overlay puts a dimmed root around a
 * card holding a three-page ViewPager: tapping the card keeps it open, while tapping the dim area
 * closes it.
 */
package com.mobvista.sdk.ad.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.mobvista.framework.content.R;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.utils.SDKUtils;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {
	@Test
	public void flyInFillsTheScreenAndOverlayClosesOnTapOutsideTheCard() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKUtils.init(activity);
		SDKHelper helper = new SDKHelper(activity);
		helper.showNativeFlyInAd(null);
		Dialog flyIn = ShadowDialog.getLatestDialog();
		assertTrue(flyIn instanceof NativeAdDialog && flyIn.isShowing());
		WindowManager.LayoutParams p = flyIn.getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, p.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, p.height);
		flyIn.dismiss();

		helper.showNativeOverLayAd(null);
		// The overlay is checked only after the main looper has run 1000 ms.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay instanceof NativeOverLayDialog && overlay.isShowing());
		// The first child of the content frame is the dim root whose color is asserted; its first
		// child is the card.
		ViewGroup dim = (ViewGroup) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xaa000000, ((ColorDrawable) dim.getBackground()).getColor());
		ViewPager pager = overlay.findViewById(R.getViewID("/mvsdk/res/layout/mobvista_native_overlay_widget.xml", "vp_content"));
		assertEquals(3, pager.getChildCount());
		// A click on the card leaves the overlay open; only a click on the dim root closes it,
		// after the looper runs.
		dim.getChildAt(0).performClick();
		assertTrue(overlay.isShowing());
		dim.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(overlay.isShowing());
	}
}
