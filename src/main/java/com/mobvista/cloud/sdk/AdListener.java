/*
 * Per-request callbacks without the request code; MobvistaAd calls them for the request the
 * listener was given with.
 */
package com.mobvista.cloud.sdk;

/**
 * Events of an ad requested through MobvistaAd.
 */
public interface AdListener {
	void onAdClick();

	void onAdClose();

	void onAdFailToLoad();

	void onAdLoaded();

	void onAdShow();
}
