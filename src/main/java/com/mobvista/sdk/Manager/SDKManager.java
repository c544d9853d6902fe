/*
 * The class the host app calls. Its constructor prepares SDKUtils and one SDKHelper, and every
 * other method forwards to that helper unchanged. Lifecycle calls (onPause, onDestory,
 * onConfigurationChanged) therefore reach the same helper that shows the ads. Load methods report
 * through an AdCallbackListener and show methods through an AdListener.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.utils.SDKUtils;

/**
 * Holds one SDKHelper and passes each ad call on to it.
 */
public class SDKManager {
	/**
	 * Created once in the constructor and never replaced, so all calls share its state.
	 */
	private SDKHelper mHelper;

	/**
	 * Reads the display settings the ad views use, creates the helper and starts its preload of the
	 * overlay, quit and return ads.
	 */
	public SDKManager(Context context) {
		// SDKUtils.init runs before the helper is built, and this order is kept here.
		SDKUtils.init(context);
		mHelper = new SDKHelper(context);
		// Preloading starts in the constructor, so creating a manager already begins fetching ads.
		mHelper.loadDefaultAd();
	}

	public SDKHelper getHelper() {
		return mHelper;
	}

	public void onPause() {
		mHelper.onPause();
	}

	public void onDestory() {
		mHelper.onDestory();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mHelper.onConfigurationChanged(newConfig);
	}

	public BannerAdImageLayout getBannerView(Activity activity, int refreshTime) {
		return mHelper.getBannerView(activity, refreshTime);
	}

	public void showBannerAd(BannerAdImageLayout bannerView, AdListener listener) {
		mHelper.showBanner(bannerView, listener);
	}

	public void loadFullScreenDatas(FullScreenDialog dialog, AdCallbackListener listener) {
		mHelper.loadFullScreenDatas(dialog, listener);
	}

	public void showFullScreenAd(FullScreenDialog dialog, AdListener listener) {
		mHelper.showFullScreenAdActivity(dialog, listener);
	}

	public void loadOverlayDatas(AdCallbackListener listener) {
		mHelper.loadOverlayDatas(listener);
	}

	public void showOverlayAd(AdListener listener) {
		mHelper.showOverlayAd(listener);
	}

	public void loadAppWallDatas(AdCallbackListener listener) {
		mHelper.loadAppWallDatas(listener);
	}

	public void showAppWallAd(AdListener listener) {
		mHelper.showAppWall(listener);
	}

	public void showQuitAds() {
		mHelper.showQuitAds();
	}

	public void showReturnAds() {
		mHelper.showReturnAds();
	}

	public void showSplashAd(int iconResId, String name) {
		mHelper.showSplashAd(iconResId, name);
	}
}
