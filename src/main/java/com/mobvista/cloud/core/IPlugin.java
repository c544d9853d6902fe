/*
 * Contract between MobvistaAd and a network plug-in. init and setPluginListener come first, and
 * the lifecycle calls then follow the activity. Each load or show call carries a request code that
 * the plug-in repeats in its listener events, so the caller can route those events. The ready
 * checks take the same code, so a caller can test whether an ad is loaded before making the
 * matching show call.
 */
package com.mobvista.cloud.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.mobvista.cloud.sdk.AdOption;

/**
 * An ad network plug-in: lifecycle, then load and show calls tagged with a request code whose
 * events go to the IPlugingListener.
 */
public interface IPlugin {
	/**
	 * MobvistaAd passes null for both Pubid and appid.
	 */
	void init(Context ctx, String Pubid, String appid);

	void onResume();

	void onPause();

	void onDestory();

	void onConfigurationChanged(Configuration newConfig);

	int getSupportAdTypes();

	void setPluginListener(IPlugingListener listener);

	View getBannerAdView(long reqCode, Activity act, AdOption op, String unitID);

	void loadInterstitialAd(long reqCode, Activity act, AdOption op, String unitID);

	void showInterstitialAd(long reqCode);

	boolean isInterstitialAdReady(long reqCode);

	void loadOverlayAd(long reqCode, Activity act);

	void showOverlayAd(long reqCode);

	boolean isOverlayAdReady(long reqCode);

	void loadAppWallAd(long reqCode, Activity act);

	void showAppWallAd(long reqCode);

	boolean isAppWallAdReady(long reqCode);

	void showFloatingAd(long reqCode, Activity act);

	void showSoftKittyAd(long reqCode, Activity act);

	void showQuitAds(long reqCode);

	void showReturnAds(long reqCode);

	void showSplashAd(long reqCode, int iconResId, String name);
}
