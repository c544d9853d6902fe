/*
 * Set through AdWebViewLayout.setIWebViewOnClickListener, which hands the same listener to the web
 * view's click listener and to its client.
 */
package com.mobvista.sdk.ad.webview;

import android.webkit.WebView;

/**
 * Events of an ad web view: a click on the ad, a finished page and a failed load.
 */
public interface IWebViewListener {
	void onWebViewClick();

	void onPageFinished(WebView view, String url);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
