/*
 * Callback that ends a preload request.
 */
package com.mobvista.sdk.Manager.Interface;

/**
 * Result of a preload: an ad is ready to show, or none could be fetched.
 */
public interface AdCallbackListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
