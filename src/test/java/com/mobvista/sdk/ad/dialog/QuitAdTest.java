/*
 * Robolectric test of SDKHelper.showQuitAds against the AdServerRule. A call opens the QuitDialog
 * from "quit_overlay" only when it is not closed right after the last close; otherwise it just
 * passes back to the host activity. Every way of closing the dialog (back, jsExit or the native
 * "no" button) also calls the host's onBackPressed, and host.backs counts each one.
 */
package com.mobvista.sdk.ad.dialog;

import static adserver.AdServerRule.waitFor;
import static org.junit.Assert.*;

import adserver.AdServerRule;
import android.app.Activity;
import com.mobvista.framework.content.R;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.db.AdnDBHelper;
import com.mobvista.sdk.utils.SDKUtils;
import java.lang.reflect.Field;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuitAdTest {
	@Rule public AdServerRule server = new AdServerRule();

	/**
	 * Counts back presses rather than finishing, so the activity stays alive and the test can
	 * check how many times the SDK passed back to it.
	 */
	public static class Host extends Activity {
		int backs;

		@Override
		public void onBackPressed() {
			backs++;
		}
	}

	@Test
	public void quitAdAlternatesWithBackAndEveryCloseGoesBack() throws Exception {
		Field f = AdnDBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SDKUtils.init(host);
		SDKHelper helper = new SDKHelper(host);

		helper.showQuitAds();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		QuitDialog d = (QuitDialog) ShadowDialog.getLatestDialog();
		assertEquals("quit_overlay", d.mFrom);
		d.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(1, host.backs);

		// Right after a close, a call does not reopen the dialog and goes straight back: backs
		// becomes 2.
		helper.showQuitAds();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(2, host.backs);

		// After a second's pause a call opens the dialog again; jsExit closes it and goes back,
		// making 3.
		Thread.sleep(1000);
		helper.showQuitAds();
		assertTrue(waitFor(d::isShowing));
		d.jsExit();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(3, host.backs);

		// Again a call straight after a close only goes back, making 4. The last round closes
		// through the native widget's "no" button, making 5.
		helper.showQuitAds();
		assertEquals(4, host.backs);
		Thread.sleep(1000);
		helper.showQuitAds();
		assertTrue(waitFor(d::isShowing));
		d.mNativeOverlayWidget.findViewById(R.getViewID("/mvsdk/res/layout/mobvista_native_overlay_widget.xml", "tv_no")).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(5, host.backs);
	}
}
