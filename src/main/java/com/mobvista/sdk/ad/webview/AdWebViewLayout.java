/*
 * Wraps an AdWebView inside BaseAdWidget's root view and wires one IWebViewListener both to taps
 * on the view and to the client's navigation and page events. Each public action goes through
 * runOnUiThread, so it runs at once on the main thread or is posted to mUiHandler from any other
 * thread. onDestory pauses the web view and loadUrl resumes it, so the two can alternate on one
 * instance.
 */
package com.mobvista.sdk.ad.webview;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.BaseAdWidget;

/**
 * The ad view of an HTML ad: holds the AdWebView, loads the ad's cached page into it and reports
 * the page's events and clicks to its IWebViewListener. The page's JavaScript bridge calls in on
 * its own thread (a click, a dismiss), so the view work below runs on the main thread.
 */
public class AdWebViewLayout extends BaseAdWidget {
	private AdWebView mWebView;
	/**
	 * Created with the layout and kept for its whole life; setIWebViewOnClickListener only swaps
	 * the listener inside it.
	 */
	private AdWebViewClient mWebViewClient = new AdWebViewClient();
	private IWebViewListener mWebViewListener;

	public AdWebViewLayout(Context context) {
		super(context);
		init();
	}

	public AdWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mWebView = new AdWebView(getContext());
		mWebView.setWebViewClient(mWebViewClient);
		// A tap the web view catches is a click on the ad.
		mWebView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebViewListener != null) {
					mWebViewListener.onWebViewClick();
				}
			}
		});
		// Below the image and progress bar of the base view.
		mRootView.addView(mWebView, 0, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public AdWebView getAdWebView() {
		return mWebView;
	}

	public void setIWebViewOnClickListener(IWebViewListener listener) {
		mWebViewListener = listener;
		// Both need the listener: taps the AdWebView catches reach it through the click listener,
		// and links the page opens reach it through the client.
		mWebViewClient.setWebViewListener(listener);
	}

	/**
	 * Loads the ad's page, which the AdWebViewClient serves from the cache. Unless preloading, the
	 * loading bar shows until the page is finished (the listener's onPageFinished hides it).
	 */
	public void loadUrl(final WebViewAdEntity entity, final boolean preload) {
		// With no page to load, nothing is posted and no loading bar is shown.
		if (entity == null || entity.getHtmlUrl() == null) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!preload) {
					prepareDownload();
				}
				// Undoes the onPause that onDestory applied, since this view is reused.
				mWebView.onResume();
				mWebView.loadUrl(entity.getHtmlUrl());
			}
		});
	}

	/**
	 * Runs a script in the shown page, e.g. "javascript:animation()".
	 */
	public void showAnimation(final String js) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This is a javascript: URL, which AdWebView leaves out of its reload tracking.
				mWebView.loadUrl(js);
			}
		});
	}

	@Override
	public void prepareDownload() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Calls through the class name to reach the base version from inside the anonymous
				// Runnable. A plain prepareDownload() here would call this override again and
				// never reach the base.
				AdWebViewLayout.super.prepareDownload();
			}
		});
	}

	/**
	 * Empties the web view (about:blank, which the listener ignores), so the next page load is no
	 * reload.
	 */
	public void clearData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.stopLoading();
				mWebView.loadUrl("about:blank");
			}
		});
	}

	/**
	 * Called when the dialog is dismissed. The dialog keeps this view for its next show, so the web
	 * view is only paused (loadUrl resumes it), not destroyed.
	 */
	public void onDestory() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closePrepareDownload();
				mWebView.onPause();
			}
		});
	}

	private void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// Posted work runs later, in posting order, so when called from a background thread,
			// loadUrl returns before the page starts loading.
			mUiHandler.post(r);
		}
	}
}
