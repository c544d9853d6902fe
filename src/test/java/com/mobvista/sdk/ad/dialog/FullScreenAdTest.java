/*
 * Robolectric tests for the full-screen ad path. An AdServerRule serves campaign JSON and files,
 * SDKManager preloads a campaign's HTML page and the images it names into a cache, and
 * showFullScreenAd then shows either that cached page in a WebView or the native fly-in layout as
 * a fallback. Both listeners append tokens to the shared events buffer, so assertions can compare
 * the exact order of callbacks. setUp empties the cached-ad table and the image folder, so no test
 * sees another test's cache. Later tests cover the timing rules for tracking, splash and return
 * ads, and the save-path check.
 */
package com.mobvista.sdk.ad.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import adserver.AdServerRule;
import com.mobvista.framework.content.R;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.*;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.*;
import com.mobvista.sdk.ad.entity.*;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
import com.mobvista.sdk.db.AdnDBHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
	/**
	 * CDN is the base of every page URL that ads() publishes. The two layout paths are passed to
	 * R.getViewID to find views inside the fly-in and splash layouts.
	 */
	static final String CDN = "http://cdn.adsdk.example/html/", FLY_IN = "/mvsdk/res/layout/mobvista_native_flyin_widget.xml",
			SPLASH = "/mvsdk/res/layout/mobvista_splash.xml";
	@Rule public AdServerRule server = new AdServerRule();
	/**
	 * Holds callback tokens such as "recv;" or "show;", so a test can assert a whole sequence,
	 * e.g. "show;close;".
	 */
	final StringBuffer events = new StringBuffer();
	Activity activity;
	SDKManager manager;
	FullScreenDialog dialog;

	final AdCallbackListener callback = new AdCallbackListener() {
		public void onReceiveAd() { events.append("recv;"); }
		public void onFailedToReceiveAd() { events.append("fail;"); }
	};
	final AdListener listener = new AdListener() {
		public void onAdClick() {}
		public void onAdClose() { events.append("close;"); }
		public void onAdError(MsgEntity msg) {}
		public void onAdShow() { events.append("show;"); }
		public void onNoAd() { events.append("noad;"); }
	};

	/**
	 * Publishes, under full_screen and the given placement key, a list of two campaigns. The first
	 * has the given id and its name, description, tracking, impression and image URLs. The second
	 * is a bare campaign 2 with only the page URL. For example, ads("2d_fullscreen", 1,
	 * "page.html") makes the fly-in fallback show "App 1".
	 */
	private void ads(String from, int id, String page) throws Exception {
		server.campaigns("{\"full_screen\":{\"" + from + "\":[{\"campaignid\":" + id + ",\"app_name\":\"App " + id
				+ "\",\"appdesc\":\"Desc\",\"trackingurl\":\"http://t.example/track\",\"only_impression\":\"http://t.example/impression\","
				+ "\"imgurl\":\"http://img.example/img/ad.png\",\"real_icon_url\":\"http://img.example/img/icon.png\",\"html_url\":\""
				+ CDN + page + "\"},{\"campaignid\":2,\"html_url\":\"" + CDN + page + "\"}]}}");
	}

	@Before
	public void setUp() throws Exception {
		// The page names one relative image (a.png, beside the page) and one absolute image
		// (b.png), with markup split over lines. The preload test checks that both get cached.
		// Both images are copies of the served ad.png.
		File html = new File(server.dataDir, "html"), img = new File(server.dataDir, "img/ad.png");
		Files.write(new File(html, "page.html").toPath(), ("<p>\n<a href=\"x\"><img src=\"a.png\"></a>"
				+ "<img src=\"http://img.example/img/b.png\"\nalt=\"\">\n</p>").getBytes());
		Files.copy(img.toPath(), new File(html, "a.png").toPath());
		Files.copy(img.toPath(), new File(img.getParent(), "b.png").toPath());
		ads("2d_fullscreen", 1, "page.html");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The cached-ad table and the image folder are emptied so that each test starts with
		// nothing preloaded. listFiles returns null when the folder is missing, and the ternary
		// turns that into an empty loop.
		AdnDBHelper.getInstance(activity).getWritableDatabase().delete("CacheAd", null, null);
		File[] cached = new File(SDCardUtil.IMAGE_CACHE_FOLDER).listFiles();
		for (File f : cached == null ? new File[0] : cached) {
			f.delete();
		}
		manager = new SDKManager(activity);
		dialog = new FullScreenDialog(activity, manager);
	}

	private void offline() {
		// A null active network is what makes the SDK treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private View view(Dialog d, String layout, String id) {
		return d.findViewById(R.getViewID(layout, id));
	}

	private String name(Dialog d) {
		return ((TextView) view(d, FLY_IN, "tv_app_name")).getText().toString();
	}

	/**
	 * True once the file that the dialog maps this URL to exists on disk, i.e. the preload saved
	 * it.
	 */
	private boolean cached(String url) {
		return new File(dialog.getSavePathFromUrl(url)).isFile();
	}

	@Test
	public void preloadCachesThePageAndEveryImageItNames() throws Exception {
		// The preload must both report receipt exactly once and set the saved-resources flag.
		manager.loadFullScreenDatas(dialog, callback);
		assertTrue(AdServerRule.waitFor(() -> dialog.isSavedRes() && events.toString().equals("recv;")));
		assertTrue(cached(CDN + "page.html") && cached(CDN + "a.png") && cached("http://img.example/img/b.png"));
	}

	@Test
	public void preloadFailsOnAMissingPageOrNoAds() throws Exception {
		// First round: an empty campaign object ends in "fail;". Second round: a campaign whose
		// page the server lacks also fails. lastIndexOf > 0 means a second "fail;" was appended,
		// and isSavedRes stays false.
		server.campaigns("{}");
		manager.loadFullScreenDatas(dialog, callback);
		assertTrue(AdServerRule.waitFor(() -> events.toString().equals("fail;")));
		ads("2d_fullscreen", 3, "missing.html");
		manager.loadFullScreenDatas(dialog, callback);
		assertTrue(AdServerRule.waitFor(() -> events.lastIndexOf("fail;") > 0));
		assertFalse(dialog.isSavedRes());
	}

	@Test
	public void aPreloadOfflineDoesNotBlockTheNext() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The offline attempt must end with mIsRequestingData cleared; otherwise the online retry
		// below would not lead to "recv;".
		offline();
		manager.loadFullScreenDatas(dialog, callback);
		assertTrue(AdServerRule.waitFor(() -> !dialog.mIsRequestingData));
		shadowOf(cm).setActiveNetworkInfo(online);
		manager.loadFullScreenDatas(dialog, callback);
		assertTrue(AdServerRule.waitFor(() -> events.toString().equals("recv;")));
	}

	@Test
	public void cachedAdShowsInTheWebViewAndCountsOnce() throws Exception {
		manager.loadFullScreenDatas(dialog, null);
		assertTrue(AdServerRule.waitFor(() -> dialog.isSavedRes()));
		// The ad-request count is taken before showing, so the refill request made after the page
		// shows can be detected.
		int requests = server.hits("/api/ad");
		manager.showFullScreenAd(dialog, listener);
		ShadowLooper.idleMainLooper();
		WebView web = dialog.mAdWebViewLayout.getAdWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(CDN + "page.html", url);
		byte[] page = Files.readAllBytes(new File(dialog.getSavePathFromUrl(url)).toPath());
		// The WebView client serves the page from the cache: the intercepted response carries
		// exactly the saved file's bytes.
		assertArrayEquals(page, client.shouldInterceptRequest(web, url).getData().readAllBytes());

		// The first onPageFinished shows the dialog and triggers another /api/ad request that
		// refills the cache. The second call must not count again, so track and impression are
		// each hit only once.
		client.onPageFinished(web, url);
		assertTrue(AdServerRule.waitFor(() -> dialog.isShowing() && server.hits("/api/ad") > requests && dialog.isSavedRes()));
		client.onPageFinished(web, url);
		ShadowLooper.idleMainLooper();
		assertEquals(1, server.hits("/track"));
		assertEquals(1, server.hits("/impression"));
		dialog.closeButton.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("show;close;", events.toString());
	}

	@Test
	public void withNothingCachedTheFlyInShowsTheFirstAd() throws Exception {
		// With nothing preloaded, showing fetches ads and fills the fly-in layout from the first
		// campaign: name, description, icon and image.
		manager.showFullScreenAd(dialog, listener);
		assertTrue(AdServerRule.waitFor(() -> dialog.isShowing()));
		assertEquals("App 1", name(dialog));
		assertEquals("Desc", ((TextView) view(dialog, FLY_IN, "tv_app_detail")).getText());
		assertNotNull(((ImageView) view(dialog, FLY_IN, "iv_app_icon")).getDrawable());
		assertNotNull(((OverLayAdWidget) view(dialog, FLY_IN, "ad_widget_app")).getImageView().getDrawable());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		// The pattern allows other events between "show;" and "close;".
		assertTrue(events.toString(), events.toString().matches("show;.*close;"));
	}

	@Test
	public void nothingOpensWithoutAdsOrNetwork() throws Exception {
		// With no campaigns the listener hears "noad;". When offline, a toast is shown instead and
		// no dialog was shown at any point in the test.
		server.campaigns("{}");
		manager.showFullScreenAd(dialog, listener);
		assertTrue(AdServerRule.waitFor(() -> events.indexOf("noad;") >= 0));
		offline();
		manager.showFullScreenAd(new FullScreenDialog(activity, manager), listener);
		assertEquals("network is not available,please check your network", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void aListenerGivenWhenMadeHearsTheNoAd() throws Exception {
		server.campaigns("{}");
		// A listener passed to the constructor is used too; the test expects two "noad;" tokens
		// per dialog shown without ads.
		new FullScreenDialog(activity, listener, manager.getHelper(), "2d_fullscreen").show();
		assertTrue(AdServerRule.waitFor(() -> events.toString().equals("noad;noad;")));
		new OverLayDialog(activity, listener, manager.getHelper(), "html_overlay").show();
		assertTrue(AdServerRule.waitFor(() -> events.toString().equals("noad;noad;noad;noad;")));
	}

	@Test
	public void trackingOpensTheDialogOnlyWithinThreeSecondsOfShow() throws Exception {
		WebViewAdEntity ad = new WebViewAdEntity();
		ad.setTrackingUrl("http://t.example/track");
		// A show time 3100 ms back is outside the three-second window, so tracking returns false
		// and the dialog stays closed. With the current time it returns true, and the dialog shows
		// once the main looper runs.
		dialog.mToShowTime = System.currentTimeMillis() - 3100;
		assertFalse(dialog.tracking(ad, "2d_fullscreen"));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		dialog.mToShowTime = System.currentTimeMillis();
		assertTrue(dialog.tracking(ad, "2d_fullscreen"));
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void savePathStaysInTheHtmlFolder() {
		// A relative path is placed under HTML_FOLDER. Any path that climbs out with "..", even
		// one that re-enters a sibling folder, yields null.
		assertEquals(SDCardUtil.HTML_FOLDER + "ad/page.html", WebViewDialog.createSavePath("ad/page.html"));
		assertNull(WebViewDialog.createSavePath("../page.html"));
		assertNull(WebViewDialog.createSavePath("../html2/page.html"));
	}

	/** The splash shown, with the app's icon and name and the loading animation. */
	private SplashDialog showSplash() {
		// Shows the splash with a platform icon and an app name; the helper checks the splash
		// layout's views before any ad arrives.
		manager.showSplashAd(android.R.drawable.sym_def_app_icon, "My App");
		SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
		assertEquals("My App", ((TextView) view(splash, SPLASH, "mobvista_name")).getText());
		assertNotNull(((ImageView) view(splash, SPLASH, "mobvista_logo")).getDrawable());
		assertTrue(view(splash, SPLASH, "mobvista_loading").getBackground() instanceof AnimationDrawable);
		assertFalse(shadowOf(splash).hasBeenDismissed());
		return splash;
	}

	@Test
	public void splashAdArrivingWithinThreeSecondsReplacesTheSplash() throws Exception {
		// Campaign 11 is served under splash_fullscreen. Once it arrives, the same dialog no
		// longer has the splash name view and shows the fly-in with "App 11", without being
		// dismissed.
		ads("splash_fullscreen", 11, "page.html");
		SplashDialog splash = showSplash();
		assertTrue(AdServerRule.waitFor(() -> splash.isShowing()));
		assertNull(view(splash, SPLASH, "mobvista_name"));
		assertEquals("App 11", name(splash));
		assertFalse(shadowOf(splash).hasBeenDismissed());
	}

	@Test
	public void splashWithoutAnAdClosesAfterThreeSeconds() throws Exception {
		// Offline, no ad can arrive, so the splash is dismissed, and not earlier than 3000 ms
		// after it was shown.
		offline();
		long shown = System.currentTimeMillis();
		SplashDialog splash = showSplash();
		assertTrue(AdServerRule.waitFor(() -> shadowOf(splash).hasBeenDismissed()));
		assertTrue(System.currentTimeMillis() - shown >= 3000);
	}

	/** The name the return ad shows when the last onPause was six minutes ago. */
	private String returnAdSixMinutesAfterPause(SDKHelper helper) throws Exception {
		// mPauseTime is set by reflection to six minutes earlier, which is past the five-minute
		// threshold that the test name states.
		ReflectionHelpers.setField(helper, "mPauseTime", System.currentTimeMillis() - 6 * 60 * 1000);
		helper.showReturnAds();
		assertTrue(AdServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReturnedDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		return name(ShadowDialog.getLatestDialog());
	}

	@Test
	public void returnAdOpensOnlyMoreThanFiveMinutesAfterPause() throws Exception {
		ads("back_fullscreen", 21, "page.html");
		// Neither a call before any pause nor one right after onPause opens a dialog.
		manager.showReturnAds();
		manager.onPause();
		manager.showReturnAds();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("App 21", returnAdSixMinutesAfterPause(manager.getHelper()));
	}

	@Test
	public void thePreloadedReturnAdIsTheOneShown() throws Exception {
		ads("back_fullscreen", 21, "page.html");
		// showBackAd(true) followed by loadDefaultAd caches the back_fullscreen ad. The server is
		// then switched to campaign 22, so seeing "App 21" proves that the cached ad was used.
		manager.getHelper().showBackAd(true);
		manager.getHelper().loadDefaultAd();
		assertTrue(AdServerRule.waitFor(() -> new CacheAdManager().hasCacheAd(AdType.full_screen, "back_fullscreen", activity)));
		ads("back_fullscreen", 22, "page.html");
		assertEquals("App 21", returnAdSixMinutesAfterPause(manager.getHelper()));
	}
}
