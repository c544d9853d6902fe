/*
 * Adapts an ad SDK manager to the host's IPlugin interface. init creates the manager and a
 * full-screen dialog. The load and show methods pass work to that manager with this object as the
 * callback, and the SDK callbacks are forwarded to the registered plugin listener. Each load or
 * show call writes its request code, and some also write an ad type and unit ID, into shared
 * fields that every later callback reports, so only the most recent request is described.
 * Lifecycle calls reach the manager and whichever banner or floating view exists.
 */
package com.mobvista.cloud.plugin.mobvista;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobvista.cloud.core.IPlugin;
import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.cloud.sdk.AdOption;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.view.AnimationLayout;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.FloatAdView;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.enumjar.AnimationType;

public class PluginProxy implements IPlugin, AdListener, AdCallbackListener {
	/**
	 * Plugin name passed as the second argument of every listener callback.
	 */
	private final String name = "mobvista";
	SDKManager mSdkManager;
	FullScreenDialog mFullScreenDialog;
	BannerAdImageLayout mBanner;
	FloatAdView mFloatingAdView;
	IPlugingListener mListener;
	boolean isInterstitialReady = false;
	
	/**
	 * Set only by the banner, interstitial, overlay and app wall calls; the floating, soft-kitty,
	 * quit, return and splash calls leave the previous value, or "" if none came before.
	 */
	String adType = "";
	/**
	 * Overwritten by each load or show call, so a callback reports the latest request, not the one
	 * that triggered it.
	 */
	long mReqCode = 0;
	String mUnitID = "";
	
	@Override
	public void init(Context ctx, String Pubid, String appid) {
		mSdkManager = new SDKManager(ctx);
		mFullScreenDialog = new FullScreenDialog(ctx, mSdkManager);
	}

	@Override
	public void onResume() {
		if (mFloatingAdView != null)
			mFloatingAdView.onResume();
		if (mBanner != null)
			mBanner.onResume();
	}

	@Override
	public void onPause() {
		if (mFloatingAdView != null)
			mFloatingAdView.onPause();
		if (mBanner != null)
			mBanner.onPause();
		// Unlike the views, the manager is not null-checked, so init must have run before any
		// lifecycle call.
		mSdkManager.onPause();
	}

	@Override
	public void onDestory() {
		if (mFloatingAdView != null)
			mFloatingAdView.onDestory();
		if (mBanner != null)
			mBanner.onDestory();
		mSdkManager.onDestory();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mSdkManager.onConfigurationChanged(newConfig);
		if (mFloatingAdView != null)
			mFloatingAdView.onConfigurationChanged(newConfig);
	}

	@Override
	public int getSupportAdTypes() {
		return 510;
	}

	@Override
	public void setPluginListener(IPlugingListener listener) {
		mListener = listener;
	}

	@Override
	public View getBannerAdView(long reqCode, Activity act, AdOption op, String unitID) {
		adType = "banner";
		mReqCode = reqCode;
		mUnitID = unitID;
		
		// Falls back to the default refresh time when no option is given; otherwise the option's
		// value is used as is.
		int refreshTime = Constant.DEFUALT_REFRESHTIME;
		if (op != null)
			refreshTime = op.getRefreshTime();
		// The banner reference is kept so the lifecycle methods reach it; a second banner request
		// replaces the reference to the first.
		mBanner = mSdkManager.getBannerView(act, refreshTime);
		mSdkManager.showBannerAd(mBanner,this);
		return mBanner;
	}

	@Override
	public void loadInterstitialAd(long reqCode, Activity act, AdOption op, String unitID) {
		adType = "full_screen";
		mReqCode = reqCode;
		mUnitID = unitID;
		
		mSdkManager.loadFullScreenDatas(mFullScreenDialog, this);
	}

	@Override
	public void showInterstitialAd(long reqCode) {
		mSdkManager.showFullScreenAd(mFullScreenDialog, this);

	}

	@Override
	public boolean isInterstitialAdReady(long reqCode) {
		// Returns true whatever the request code or load state.
		return true;
	}

	@Override
	public void loadOverlayAd(long reqCode, Activity act) {
		adType = "overlay";
		mReqCode = reqCode;
		mUnitID = "";
		
		mSdkManager.loadOverlayDatas(this);
	}

	@Override
	public void showOverlayAd(long reqCode) {
		mSdkManager.showOverlayAd(this);
	}

	@Override
	public boolean isOverlayAdReady(long reqCode) {
		return true;
	}

	@Override
	public void loadAppWallAd(long reqCode, Activity act) {
		adType = "appwall";
		mReqCode = reqCode;
		mUnitID = "";
		
		mSdkManager.loadAppWallDatas(this);
	}

	@Override
	public void showAppWallAd(long reqCode) {
		mSdkManager.showAppWallAd(this);
	}

	@Override
	public boolean isAppWallAdReady(long reqCode) {
		return true;
	}

	@Override
	public void showFloatingAd(long reqCode, Activity act) {
		mReqCode = reqCode;
		mUnitID = "";
		// Only the reference is stored; onResume, onPause, onDestory and configuration changes
		// reach the view through it.
		mFloatingAdView = new FloatAdView(act, this);
	}

	@Override
	public void showSoftKittyAd(long reqCode, Activity act) {
		mReqCode = reqCode;
		mUnitID = "";
		AnimationLayout animationView = new AnimationLayout(act, AnimationType.soft_kitty);
		// Adds a full-size layer on top of the activity's existing content; no reference is kept,
		// so the lifecycle methods never reach it.
		act.addContentView(animationView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void showQuitAds(long reqCode) {
		mReqCode = reqCode;
		mUnitID = "";
		
		mSdkManager.showQuitAds();
	}

	@Override
	public void showReturnAds(long reqCode) {
		mReqCode = reqCode;
		mUnitID = "";
		
		mSdkManager.showReturnAds();
	}

	@Override
	public void showSplashAd(long reqCode, int iconResId, String name) {
		mReqCode = reqCode;
		mUnitID = "";
		
		mSdkManager.showSplashAd(iconResId, name);
	}

	@Override
	public void onAdClick() {
		// Each callback does nothing when no listener has been set.
		if (mListener != null)
			mListener.onAdClick(mReqCode, name, adType, mUnitID);
	}

	@Override
	public void onAdClose() {
		if (mListener != null)
			mListener.onAdClose(mReqCode, name, adType, mUnitID);
	}

	/**
	 * onAdError, onNoAd and onFailedToReceiveAd all map to onAdFailToLoad; the MsgEntity details
	 * are not passed on.
	 */
	@Override
	public void onAdError(MsgEntity msgEntity) {
		if (mListener != null)
			mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
	}

	@Override
	public void onAdShow() {
		if (mListener != null)
			mListener.onAdShow(mReqCode, name, adType, mUnitID);
	}

	@Override
	public void onNoAd() {
		if (mListener != null)
			mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
	}

	@Override
	public void onFailedToReceiveAd() {
		if (mListener != null)
			mListener.onAdFailToLoad(mReqCode, name, adType, mUnitID);
	}

	@Override
	public void onReceiveAd() {
		if (mListener != null)
			mListener.onAdLoaded(mReqCode, name, adType, mUnitID);
	}

}
