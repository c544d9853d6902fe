package com.mobvista.sdk.ad.view;

import static org.junit.Assert.*;

import android.app.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import adserver.AdServerRule;

import com.mobvista.cloud.plugin.mobvista.PluginProxy;
import com.mobvista.framework.content.R;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SoftKittyTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	void tap(float x, float y) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void layerPlaysTapOpensInteractiveWallOthersPassThrough() throws Exception {
		server.campaigns("{\"full_screen\":{\"interactive\":[{\"campaignid\":1,\"app_name\":\"Kitty\"}]}}");
		new CacheAdManager().updateAdToCache(AdType.full_screen, "interactive", 1, activity);
		Button below = new Button(activity);
		below.setOnClickListener(v -> v.setTag("clicked"));
		activity.setContentView(below);
		new PluginProxy().showSoftKittyAd(1, activity);
		ShadowLooper.idleMainLooper();
		ViewGroup content = activity.findViewById(android.R.id.content);
		AnimationLayout layer = (AnimationLayout) content.getChildAt(1);
		assertEquals(content.getHeight(), layer.getHeight());
		ImageView anim = (ImageView) layer.getChildAt(0);
		assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
		tap(20, 200);
		assertEquals("clicked", below.getTag());
		int[] at = new int[2];
		anim.getLocationInWindow(at);
		tap(at[0] + anim.getWidth() / 2f, at[1] + anim.getHeight() / 2f);
		assertTrue(AdServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("Kitty", ((TextView) ShadowDialog.getLatestDialog().findViewById(
				R.getViewID("/mvsdk/res/layout/mobvista_fullscreen.xml", "name"))).getText());
	}
}
