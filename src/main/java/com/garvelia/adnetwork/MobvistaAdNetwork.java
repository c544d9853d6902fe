/*
 * Connects one ad SDK to an activity's lifecycle. On creation it builds a single SDK object, adds
 * the SDK's banner view to the banner container when a banner option exists, and shows at most one
 * interstitial, picked by the intro option's type parameter. Resume, pause and configuration
 * changes go to that object once it exists. While an exit option exists, back presses are blocked
 * and load an app wall instead, and the wall's callbacks finish the activity.
 */
package com.garvelia.adnetwork;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mobvista.cloud.sdk.AdListener;
import com.mobvista.cloud.sdk.MobvistaAd;
import com.garvelia.ads.AbstractAdNetwork;
import com.garvelia.ads.data.vo.AppScreenVO;

public class MobvistaAdNetwork extends AbstractAdNetwork {
	
	public static final String CODE = "mobvista";
	private MobvistaAd mMobAd;
	private View banner;
	private String interstitialType = null;
	private boolean finishOnResume = false;
	
	public MobvistaAdNetwork(AppScreenVO screenVO, Activity context,
			ViewGroup bannerContainer) {
		super(CODE, screenVO, context, bannerContainer);
	}
	
	@Override
	public void onActivityCreate() {
		super.onActivityCreate();
		if(introOptionVO != null) {
			interstitialType = introOptionVO.getParamValue("mobvista_intro_type");
		}
		
        // The SDK object is created once and kept. The resume, pause and configuration handlers
        // skip the SDK while it is still null.
        if (mMobAd == null) {
        	mMobAd = new MobvistaAd(context);
        }
		if(bannerOptionVO != null) {
			View banner = mMobAd.getBannerAdView(context);
			bannerContainer.addView(banner);
		}
		// The back-press handler sets this flag, so a create call made after an exit wall was
		// requested finishes the activity.
		if(finishOnResume) {
			context.finish();
		}
		if(introOptionVO != null) {
			if(interstitialType.equals("animInterstitial")) {
				mMobAd.showSoftKittyAd(context, null);
			}else if(interstitialType.equals("fullscreen")) {
				mMobAd.showFullscreenAd();
			}else if(interstitialType.equals("overlay")) {
				mMobAd.showOverlayAd();
			}else if(interstitialType.equals("appWall")) {
				mMobAd.showAppwallAd();
			}else if(interstitialType.equals("floatWall")) {
				mMobAd.showFloatingAd(context, null);
			}
			
			// Clearing the option makes a later call to this method skip the interstitial, so it
			// shows once. A type that matches none of the branches shows nothing but still clears
			// the option.
			introOptionVO = null;
		}
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if(mMobAd != null)
			mMobAd.onResume();
		
		Log.d("TB", ">>Resume");
	}
	
	@Override
	public void onActivityPause() {
		if(mMobAd != null)
			mMobAd.onPause();
		
		super.onActivityPause();
	}

	@Override
	public void onActivityDestroy() {
		Log.d("TB", ">>Destroy");
		super.onActivityDestroy();
	}
	
	@Override
	public void onActivityConfigurationChanged(Configuration newConfig) {

		if (mMobAd != null)
			mMobAd.onConfigurationChanged(newConfig);
	    super.onActivityConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean blockBackButton() {
		// This is true while an exit option remains. The wrapper activity then skips its default
		// back action, and the wall callbacks are left to finish the activity.
		return (exitOptionVO != null);
	}

	@Override
	public void onActivityonBackPressed() {
		if(exitOptionVO != null) {
			finishOnResume = true;
			// The load is asynchronous. Click, close and load failure all finish the activity, and
			// a successful load shows the wall.
			mMobAd.loadAppwallAd(context, new AdListener() {

				@Override
				public void onAdClick() {
					context.finish();
				}

				@Override
				public void onAdClose() {
					context.finish();
				}

				@Override
				public void onAdFailToLoad() {
					context.finish();
				}

				@Override
				public void onAdLoaded() {
					mMobAd.showAppwallAd();
				}

				@Override
				public void onAdShow() {
					
					// Clearing the option once the wall shows unblocks the next back press and
					// stops it from loading another wall.
					exitOptionVO = null;
				}
				
			});
			
		}
		super.onActivityonBackPressed();
	}
	
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return super.onActivityKeyDown(keyCode, event);
	}
}
