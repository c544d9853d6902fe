/*
 * Robolectric test of OverLayDialog_old against the AdServerRule. It preloads campaigns, shows the
 * first one's image over a white panel, and checks three buttons: next moves to the following
 * campaign, more opens an AppWallAdDialog, and the close button dismisses the dialog.
 */
package com.mobvista.sdk.ad.dialog;

import static adserver.AdServerRule.waitFor;
import static org.junit.Assert.*;

import adserver.AdServerRule;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import com.mobvista.framework.content.R;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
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
public class OverlayOldDialogTest {
	static final String LAYOUT = "/mvsdk/res/layout/mobvista_overlay_dialog.xml";
	@Rule public AdServerRule server = new AdServerRule();

	@Test
	public void showsFirstCampaignNextMoreAndClose() throws Exception {
		// Clears the static database helper instance so that it is rebuilt for this test's
		// activity.
		Field f = AdnDBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKUtils.init(activity);
		SDKHelper helper = new SDKHelper(activity);
		OverLayDialog_old d = new OverLayDialog_old(activity, helper, helper);
		OverLayAdWidget image = d.getImageView();
		// The drawable shown before the ad loads; the show is complete only once the image view
		// holds a different drawable.
		Drawable placeholder = image.getImageView().getDrawable();
		d.preloadAd();
		assertTrue(waitFor(d::isSavedData));
		d.show();
		assertTrue(waitFor(() -> d.isShowing() && image.getImageView().getDrawable() != placeholder));
		// Campaign 201 is the first in the server's campaign list; "next" advances to 202.
		assertEquals(201, image.getEntity().getCampaignid());
		ViewGroup content = d.findViewById(android.R.id.content);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		d.findViewById(R.getViewID(LAYOUT, "btn_next")).performClick();
		assertTrue(waitFor(() -> image.getEntity().getCampaignid() == 202));
		d.findViewById(R.getViewID(LAYOUT, "btn_more")).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppWallAdDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		// This id is the layout's close button; clicking it dismisses the dialog once the looper
		// runs.
		d.findViewById(R.getViewID(LAYOUT, "mobvista_btn")).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
	}
}
