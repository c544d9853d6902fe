/*
 * Fills a translucent dialog with no title bar with a NativeFlyInWidget, created with
 * "2d_fullscreen" as its from value and this dialog as its tracker. Each show() sizes the window
 * to full width and height, shows it, then resets and redisplays the widget's ad. tracking does
 * nothing and returns true for every entity.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.NativeFlyInWidget;

public class NativeAdDialog extends NewAbsSizeDialog implements ITracking{
	private NativeFlyInWidget rlytMain;
	private AdListener mAdListener;

	/**
	 * Only the manager's helper and the listener are passed on.
	 */
	public NativeAdDialog(Context context,SDKManager sdkManager,ITracking iTracking,AdListener adListener){
		this(context,sdkManager.getHelper(),adListener);
	}
	public NativeAdDialog(Context context, SDKHelper helper, AdListener adListener) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		mAdListener = adListener;
		rlytMain = new NativeFlyInWidget(context,helper,this,mAdListener,"2d_fullscreen");
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rlytMain.setLayoutParams(mainLayoutParams);
		setContentView(rlytMain);
	}


	/**
	 * Updates both this field and the widget, so later widget callbacks go to the new listener.
	 */
	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
		rlytMain.setAdListener(adListener);
	}

	@Override
	public void show() {
		setSizeAndPosition(1, 1);
		super.show();
		rlytMain.resetAd();
		rlytMain.displayAd();
	}


	@Override
	public boolean tracking(ApkAdEntity mApkAdEntity, String from) {
		return true;
	}
	
}
