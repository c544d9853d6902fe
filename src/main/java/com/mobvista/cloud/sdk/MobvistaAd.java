/*
 * Wraps a PluginProxy. The constructor inits the proxy with null ids and registers this object as
 * its listener, so every plug-in event arrives here and is routed by request code to the
 * AdListener stored for it. Calls that start a request take a fresh code from a counter. The show
 * calls reuse the latest code, so a show belongs to whichever request was made last, of whatever
 * type.
 */
package com.mobvista.cloud.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.cloud.plugin.mobvista.PluginProxy;

import java.util.HashMap;

/**
 * The publisher's entry: creates and inits the plug-in, gives each load or show call a new request
 * code and reports the plug-in's events for that code to the AdListener given with the call.
 */
public class MobvistaAd implements IPlugingListener {
	private PluginProxy mPlugin;
	/**
	 * The counter starts at 0, so the first request gets code 1. A show made before any request
	 * passes 0, which has no listener.
	 */
	private long mReqCode = 0;
	/**
	 * Entries are never removed, so the listener of every request made stays reachable for the
	 * life of this object.
	 */
	private HashMap<Long, AdListener> mListeners = new HashMap<Long, AdListener>();

	public MobvistaAd(Activity activity) {
		mPlugin = new PluginProxy();
		mPlugin.init(activity, null, null);
		mPlugin.setPluginListener(this);
	}

	/**
	 * The show calls without a load pass the latest code; the plug-in keeps reporting under the
	 * code of the request that set it.
	 */
	private long newRequest(AdListener listener) {
		mReqCode++;
		// A null listener is stored too, as the banner call does; its events are then dropped by
		// the null checks below.
		mListeners.put(mReqCode, listener);
		return mReqCode;
	}

	public View getBannerAdView(Activity activity) {
		// The banner's code maps to a null listener, so no AdListener hears its events. No
		// AdOption is passed.
		return mPlugin.getBannerAdView(newRequest(null), activity, null, "");
	}

	public void showFullscreenAd() {
		// The latest code is used here. Example: after loadAppwallAd gets code 1, showFullscreenAd
		// also passes 1, so the interstitial's events go to the app wall's listener.
		mPlugin.showInterstitialAd(mReqCode);
	}

	public void showOverlayAd() {
		mPlugin.showOverlayAd(mReqCode);
	}

	public void loadAppwallAd(Activity activity, AdListener listener) {
		mPlugin.loadAppWallAd(newRequest(listener), activity);
	}

	public void showAppwallAd() {
		mPlugin.showAppWallAd(mReqCode);
	}

	public void showSoftKittyAd(Activity activity, AdListener listener) {
		mPlugin.showSoftKittyAd(newRequest(listener), activity);
	}

	public void showFloatingAd(Activity activity, AdListener listener) {
		mPlugin.showFloatingAd(newRequest(listener), activity);
	}

	public void onResume() {
		mPlugin.onResume();
	}

	public void onPause() {
		mPlugin.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mPlugin.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAdClick(long reqCode, String pluginName, String adType, String unitID) {
		// Events for an unknown code, or for a code stored with a null listener, are dropped
		// without error.
		AdListener l = mListeners.get(reqCode);
		if (l != null)
			l.onAdClick();
	}

	@Override
	public void onAdClose(long reqCode, String pluginName, String adType, String unitID) {
		AdListener l = mListeners.get(reqCode);
		if (l != null)
			l.onAdClose();
	}

	@Override
	public void onAdFailToLoad(long reqCode, String pluginName, String adType, String unitID) {
		AdListener l = mListeners.get(reqCode);
		if (l != null)
			l.onAdFailToLoad();
	}

	@Override
	public void onAdLoaded(long reqCode, String pluginName, String adType, String unitID) {
		AdListener l = mListeners.get(reqCode);
		if (l != null)
			l.onAdLoaded();
	}

	@Override
	public void onAdShow(long reqCode, String pluginName, String adType, String unitID) {
		AdListener l = mListeners.get(reqCode);
		if (l != null)
			l.onAdShow();
	}
}
