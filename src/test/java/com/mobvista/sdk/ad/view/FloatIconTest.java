package com.mobvista.sdk.ad.view;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.app.*;
import android.graphics.drawable.*;
import android.view.*;

import adserver.AdServerRule;

import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.utils.RedotPref;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.ServerCommPref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	CacheAdManager cache = new CacheAdManager();
	FloatAdView floatView;
	FloatIconView icon;

	void start() {
		cache.updateAdToCache(AdType.full_screen, "floaticon", 1, activity);
		floatView = new FloatAdView(activity, null);
		icon = ReflectionHelpers.getField(floatView, "mBtn");
	}

	@Test
	public void appearsOnLoadTapOpensWallCloseBringsItBack() throws Exception {
		start();
		assertTrue(AdServerRule.waitFor(() -> icon.getVisibility() == View.VISIBLE));
		int loads = server.hits("/api/ad");
		icon.performClick();
		assertTrue(new RedotPref(activity).getClickTime() > 0);
		assertTrue(AdServerRule.waitFor(() -> server.hits("/api/ad") > loads
				&& cache.hasCacheAd(AdType.full_screen, "floaticon", activity)));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, icon.getVisibility());
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		floatView.onResume();
		assertEquals(View.GONE, icon.getVisibility());
		wall.dismiss();
		ShadowLooper.idleMainLooper();
		floatView.onPause();
		floatView.onResume();
		assertEquals(View.VISIBLE, icon.getVisibility());
		floatView.onDestory();
		assertNull(icon.getParent());
	}

	@Test
	public void resumeWithoutAnAdKeepsItHidden() throws Exception {
		server.campaigns("{}");
		start();
		assertTrue(AdServerRule.waitFor(() -> server.hits("/api/ad") > 0));
		floatView.onResume();
		assertEquals(View.GONE, icon.getVisibility());
	}

	void touch(int action, int x, int y) {
		icon.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
	}

	WindowManager.LayoutParams drag(int x, int y) {
		touch(ACTION_DOWN, 20, 150);
		touch(ACTION_MOVE, x, y);
		touch(ACTION_UP, x, y);
		return (WindowManager.LayoutParams) icon.getLayoutParams();
	}

	@Test
	public void releaseSnapsToNearerEdgeAndShortMoveIsATap() {
		start();
		icon.setVisibility(View.VISIBLE);
		android.graphics.Point screen = SDKUtils.getDisplayScreenResolution();
		assertEquals(0, drag(screen.x / 2 - 10, 300).x);
		assertEquals(screen.x, drag(screen.x / 2 + 30, 300).x);
		WindowManager.LayoutParams top = drag(100, 110);
		assertEquals(0, top.y);
		assertEquals(80, top.x);
		assertEquals(screen.y, drag(100, screen.y - 50).y);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, icon.getVisibility());
		touch(ACTION_DOWN, 20, 150);
		touch(ACTION_UP, 30, 155);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, icon.getVisibility());
	}

	Drawable iconFrom(String png) throws Exception {
		File settings = new File(server.dataDir, "settings.json");
		Files.write(settings.toPath(), ("{'status':200,'data':{'float_wall_url':'http://a.example/img/" + png + "'}}")
				.replace('\'', '"').getBytes());
		if (png == null) settings.delete();
		new ServerCommPref(activity).putTime(0);
		start();
		AdServerRule.waitFor(() -> icon.getDrawable() != null);
		floatView.onDestory();
		return icon.getDrawable();
	}

	@Test
	public void iconFromServerUrlElseBuiltInElseSelector() throws Exception {
		assertEquals(72, iconFrom("icon.png").getIntrinsicWidth());
		assertEquals(64, iconFrom(null).getIntrinsicWidth());
		assertTrue(iconFrom("none.png") instanceof StateListDrawable);
	}
}
