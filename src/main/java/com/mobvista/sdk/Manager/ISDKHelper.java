/*
 * Declares the banner, overlay, app wall and full-screen calls a helper must provide, plus the
 * lifecycle and configuration hooks that the host forwards.
 */
package com.mobvista.sdk.Manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.OverLayDialog;
import com.mobvista.sdk.ad.dialog.WebViewDialog;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;

/**
 * The ad calls an SDK helper offers to the manager.
 */
public interface ISDKHelper {
	/**
	 * Lifecycle hook passed on from the host when it is destroyed.
	 */
	void onDestory();

	void onConfigurationChanged(Configuration newConfig);

	/**
	 * Differs from the next overload only in the explicit layout params; refreshTime is passed
	 * through in both.
	 */
	BannerAdImageLayout getBannerView(Activity activity, ViewGroup.LayoutParams para, int refreshTime);

	BannerAdImageLayout getBannerView(Activity activity, int refreshTime);

	void showAppWall(AdListener adListener);

	void showBanner(BannerAdImageLayout bannerView, AdListener adl);

	void showOverlayAd(AdListener listener);

	/**
	 * Starts the helper's own preload, which SDKManager's constructor calls straight away.
	 */
	void loadDefaultAd();

	OverLayDialog getmOverLayDialog();

	AppWallAdDialog getAppWallDialog();

	/**
	 * The caller builds the dialog and hands it in, together with the listener for its events.
	 */
	void showFullScreenAdActivity(WebViewDialog fullScreenSendScoresActivity, AdListener adListener);
}
