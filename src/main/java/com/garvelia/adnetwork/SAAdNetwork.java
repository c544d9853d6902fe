/*
 * Connects a second ad SDK to the activity lifecycle. Creation initialises the SDK with developer
 * and app ids from the first network option, builds an interstitial object when an exit or intro
 * option is set, and inserts a banner. The intro interstitial is requested on resume and shown as
 * soon as it arrives. Back presses are forwarded to the SDK while an exit option exists.
 */
package com.garvelia.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.garvelia.ads.AbstractAdNetwork;
import com.garvelia.ads.data.vo.AppScreenVO;

public class SAAdNetwork extends AbstractAdNetwork {
	
	public static final String CODE = "stap";
	private StartAppAd startAppAd;
	
	public SAAdNetwork(AppScreenVO screenVO, Activity context,
			ViewGroup bannerContainer) {
		super(CODE, screenVO, context, bannerContainer);
	}
	
	@Override
	public void onActivityCreate() {
		super.onActivityCreate();
		
		String startAppDevId = firstNetworkOptionVO.getParamValue("stap_dev_id");
		String startAppAppId = firstNetworkOptionVO.getParamValue("stap_app_id");

		Log.d("TB", " >> startApp devId: " + startAppDevId + ", appId: " + startAppAppId);
		// Init runs before any ad object or banner from this SDK is built in this method.
		StartAppAd.init(context, startAppDevId, startAppAppId);
		
		// startAppAd exists only when an exit or intro option is set. The resume and pause calls
		// check for it, since it is null otherwise.
		if(exitOptionVO != null || introOptionVO != null)
			startAppAd = new StartAppAd(context);
		
		if(bannerOptionVO != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;

			Banner banner = new Banner(context);
			// Index 0 puts the banner first in the container, centred horizontally, with
			// wrap-content width and the container's full height.
			bannerContainer.addView(banner, 0, lp);
		}
	}
	
	public float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // This divides by the density factor densityDpi/160. At 480 dpi the factor is 3, so 150 px
	    // becomes 50 dp.
	    return px / (metrics.densityDpi / 160f);
	}

	public float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // This is the inverse of the method above. At 320 dpi the factor is 2, so 50 dp becomes
	    // 100 px.
	    return dp * (metrics.densityDpi / 160f);
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		// Resume reaches the SDK first, and only then is the intro ad requested.
		if(startAppAd != null)
			startAppAd.onResume();
		
		if(introOptionVO != null) {
			// The option is cleared before loading, so a later resume doesn't request the intro ad
			// again. Creation built startAppAd when this option was set.
			introOptionVO = null;
			startAppAd.loadAd(new AdEventListener() {
				
				@Override
				public void onReceiveAd(Ad ad) {
					startAppAd.showAd();
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad) {
				}
			});
		}
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		
		if(startAppAd != null)
			startAppAd.onPause();
	}
	
	@Override
	public void onActivityonBackPressed() {
		if(exitOptionVO != null)
			startAppAd.onBackPressed();
		super.onActivityonBackPressed();
	}
}
