package com.mobvista.sdk.ad.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import adserver.AdServerRule;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.db.FrequenceCapOperator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	@Rule
	public AdServerRule server = new AdServerRule();
	final List<String> events = new ArrayList<String>();
	Activity activity;
	BannerAdImageLayout view;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	void show() {
		SDKHelper helper = new SDKHelper(activity);
		view = helper.getBannerView(activity, 5);
		helper.showBanner(view, new AdListener() {
			public void onAdClick() {
			}

			public void onAdClose() {
			}

			public void onAdError(MsgEntity msg) {
				events.add("error " + msg.getStatus());
			}

			public void onAdShow() {
				events.add("show " + view.getEntity().getCampaignid());
			}

			public void onNoAd() {
				events.add("noad");
			}
		});
	}

	static String ad(int id, String img) {
		return "{\"campaignid\":" + id + ",\"trackingurl\":\"http://t.adsdk.example/track?c=" + id
				+ "\",\"bannerimg\":\"http://img.adsdk.example/img/" + img
				+ "\",\"bannerwidth\":\"320\",\"bannerhight\":\"50\"}";
	}

	long shown(long campaign) {
		return new FrequenceCapOperator(activity).query("campaignId=" + campaign, null).getDisplayCount();
	}

	int imageWidth() {
		return ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap().getWidth();
	}

	static void idleSeconds(int s) {
		ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
	}

	@Test
	public void showsTracksAndRefreshesUntilPausedOrEnded() throws Exception {
		server.campaigns("{\"banner\":{\"banner\":[" + ad(801, "banner.png") + "," + ad(802, "ad.png") + "]}}");
		show();
		assertTrue(AdServerRule.waitFor(() -> server.hits("/track") == 1 && events.size() == 1));
		assertEquals("[show 801]", events.toString());
		assertEquals(320, imageWidth());
		assertEquals(1, shown(801));

		idleSeconds(5);
		assertTrue(AdServerRule.waitFor(() -> server.hits("/track") == 2 && events.size() == 2));
		assertEquals("show 802", events.get(1));
		assertEquals(300, imageWidth());
		assertEquals(1, shown(802));

		view.onPause();
		idleSeconds(60);
		Thread.sleep(300);
		assertEquals(1, server.hits("/api/ad"));
		view.onResume();
		idleSeconds(5);
		assertTrue(AdServerRule.waitFor(() -> server.hits("/track") == 3 && events.size() == 3));
		assertEquals("show 801", events.get(2));
		assertEquals(2, server.hits("/api/ad"));
		assertEquals(2, shown(801));

		view.onDestory();
		idleSeconds(60);
		assertEquals(3, events.size());
		assertNull(view.getEntity());
		assertEquals(2, server.hits("/api/ad"));
	}

	@Test
	public void noBannerOrNoServerLeavesViewEmpty() throws Exception {
		server.campaigns("{\"banner\":{\"banner\":[]}}");
		show();
		assertTrue(AdServerRule.waitFor(() -> events.size() == 1));
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		idleSeconds(5);
		assertTrue(AdServerRule.waitFor(() -> events.size() == 2));
		assertEquals("[noad, error 400]", events.toString());
		assertNull(view.getEntity());
		assertNull(view.getImageView().getDrawable());
	}
}
