/*
 * Tracks the last page URL so that isReload can tell a repeat load from a new one. Touches go
 * either to a click or to the page, as setWebViewCatchTouch decides. The transparent background
 * lets the page draw over whatever lies behind the view.
 */
package com.mobvista.sdk.ad.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of an HTML ad. While it catches touches, a tap on it is a click on the ad (its
 * OnClickListener) and the page gets no touch; otherwise the page handles them itself.
 */
public class AdWebView extends WebView {
	private boolean mCatchTouch = true;
	private boolean mReload;
	private String mLastUrl;

	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * True when the page shown was loaded again: reload(), or loadUrl of the page already in view.
	 */
	public boolean isReload() {
		return mReload;
	}

	public void setWebViewCatchTouch(boolean catchTouch) {
		mCatchTouch = catchTouch;
	}

	@Override
	public void loadUrl(String url) {
		// Scripts run in the page shown; they load no page.
		if (url != null && !url.startsWith("javascript:")) {
			// Loading A and then A again gives true; loading B next gives false. A script URL
			// leaves the flag as it was.
			mReload = url.equals(mLastUrl);
			mLastUrl = url;
		}
		super.loadUrl(url);
	}

	@Override
	public void reload() {
		mReload = true;
		super.reload();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCatchTouch) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			// Every event is consumed, so any gesture that ends in ACTION_UP, a drag included,
			// becomes one click.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
