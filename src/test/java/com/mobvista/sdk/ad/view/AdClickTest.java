/*
 * Robolectric tests for SDKHelper.onClick on a BaseAdWidget holding an ApkAdEntity. A click either
 * launches an installed app, installs an APK that is already downloaded, opens a page or market
 * link, or downloads the APK (following redirects) and then starts an install intent. The widget's
 * progress bar shows the download. The AdServerRule counts click requests, and ShadowActivity
 * records each started intent, which next() reads.
 */
package com.mobvista.sdk.ad.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import adserver.AdServerRule;

import com.framework.download.DownloadOperator;
import com.kugou.download.DownloadFile;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
	static final String CLICK = "http://click.adsdk.example/click/sample.apk";
	@Rule
	public AdServerRule server = new AdServerRule();
	Activity activity;
	ShadowActivity started;
	SDKHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		started = shadowOf(activity);
		helper = new SDKHelper(activity);
	}

	/**
	 * Builds a campaign with package com.example.app<campaign> and the given download URL, puts it
	 * on the widget and clicks it. It returns the widget so that its progress bar can be
	 * inspected.
	 */
	BaseAdWidget click(BaseAdWidget view, long campaign, String url) {
		ApkAdEntity ad = new ApkAdEntity();
		ad.setCampaignid(campaign);
		ad.setPackageName("com.example.app" + campaign);
		ad.setDownloadUrl(url);
		view.setEntity(ad);
		helper.onClick(view);
		return view;
	}

	BaseAdWidget click(long campaign, String url) {
		return click(new BaseAdWidget(activity), campaign, url);
	}

	/**
	 * Waits for the next started intent and returns it, or null if none came; the waitFor result
	 * is deliberately ignored.
	 */
	Intent next() throws Exception {
		final Intent[] got = new Intent[1];
		AdServerRule.waitFor(() -> (got[0] = started.getNextStartedActivity()) != null);
		return got[0];
	}

	@Test
	public void followsRedirectDownloadsAndInstalls() throws Exception {
		BaseAdWidget view = click(901, CLICK);
		// The progress bar is shown as soon as the click starts a download.
		assertEquals(View.VISIBLE, view.mProgressBar.getVisibility());
		Intent install = next();
		File apk = new File(SDCardUtil.APK_FOLDER + "901.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The install intent points at <campaign>.apk in APK_FOLDER, holding the whole served
		// file, and the download record is finished.
		assertEquals(22, apk.length());
		assertEquals(DownloadFile.STATE_FINISHED, new DownloadOperator(activity).query("901").getState());
		assertEquals(1, server.hits("/click/sample.apk"));
		assertTrue(AdServerRule.waitFor(() -> view.mProgressBar.getVisibility() == View.GONE));
		assertEquals(100, view.mProgressBar.getProgress());
		// The entity's download URL is replaced by the redirect target that the click URL led to.
		assertEquals("http://dl.adsdk.example/apk/sample.apk", view.getEntity().getDownloadUrl());
	}

	@Test
	public void installedOpensDownloadedInstallsWithoutRequests() throws Exception {
		// Registering a launcher activity for app902 makes the click launch it instead of
		// downloading.
		ComponentName main = new ComponentName("com.example.app902", "com.example.app902.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		click(902, CLICK);
		assertEquals(main, started.getNextStartedActivity().getComponent());

		// A finished download record for 903 pointing to an existing file leads straight to an
		// install of that file.
		File apk = new File(activity.getCacheDir(), "903.apk");
		new FileOutputStream(apk).close();
		new DownloadOperator(activity).save(new DownloadFile("903", CLICK, apk.getPath(), DownloadFile.STATE_FINISHED));
		click(903, CLICK);
		assertEquals(apk.getPath(), started.getNextStartedActivity().getData().getPath());

		// Once that file is deleted, the next click downloads again into APK_FOLDER. It is the
		// only click in this test that requests the click URL.
		apk.delete();
		click(903, CLICK + "?b");
		assertEquals(SDCardUtil.APK_FOLDER + "903.apk", next().getData().getPath());
		assertEquals(1, server.hits("/click/sample.apk"));
	}

	@Test
	public void secondClickWithin3sOrWhileDownloadingDoesNothing() throws Exception {
		// A repeat click within three seconds starts nothing. After 3.1 s it starts an install
		// again with no new request, because the APK is already downloaded.
		click(904, CLICK);
		assertNotNull(next());
		long first = System.currentTimeMillis();
		click(904, CLICK);
		assertNull(started.getNextStartedActivity());
		Thread.sleep(3100 - (System.currentTimeMillis() - first));
		click(904, CLICK);
		assertNotNull(started.getNextStartedActivity());
		assertEquals(1, server.hits("/click/sample.apk"));

		final CountDownLatch inside = new CountDownLatch(1), release = new CountDownLatch(1);
		// The overridden progress callback blocks the download of 905 part-way, until release
		// opens.
		click(new BaseAdWidget(activity) {
			@Override
			public void onProgressChanged(DownloadFile file, int state) {
				inside.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		}, 905, CLICK + "?a");
		AdServerRule.waitFor(() -> inside.getCount() == 0);
		// A second click on the same campaign while it is downloading leaves its progress bar
		// hidden; only the first 905 click adds a request.
		BaseAdWidget second = click(905, CLICK + "?b");
		release.countDown();
		assertEquals(View.GONE, second.mProgressBar.getVisibility());
		assertEquals(2, server.hits("/click/sample.apk"));
	}

	@Test
	public void redirectsStopAtMarketAfter10HopsAndPagesOpenInBrowser() throws Exception {
		// A plain web page is opened as a view intent for its URL.
		click(906, "http://www.adsdk.example/html/landing.html");
		assertEquals("http://www.adsdk.example/html/landing.html", next().getDataString());

		final AtomicInteger heads = new AtomicInteger();
		// A local server handles every request through http.proxyPort and answers with a 302.
		// /market redirects to a market URI, and any other path redirects to hop<n>, where n is
		// the count of requests so far.
		HttpServer redirects = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		redirects.createContext("/", ex -> {
			heads.incrementAndGet();
			String path = ex.getRequestURI().getPath();
			ex.getResponseHeaders().set("Location", path.equals("/market") ? "market://details?id=x"
					: "http://r.adsdk.example/hop" + heads.get());
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		redirects.start();
		System.setProperty("http.proxyPort", "" + redirects.getAddress().getPort());
		try {
			// The market redirect ends the chain after one request. Starting from hop0, the chain
			// stops after 10 requests and opens hop10.
			click(907, "http://r.adsdk.example/market");
			assertEquals("market://details?id=x", next().getDataString());
			assertEquals(1, heads.getAndSet(0));
			click(908, "http://r.adsdk.example/hop0");
			assertEquals("http://r.adsdk.example/hop10", next().getDataString());
			assertEquals(10, heads.get());
		} finally {
			redirects.stop(0);
		}
	}
}
