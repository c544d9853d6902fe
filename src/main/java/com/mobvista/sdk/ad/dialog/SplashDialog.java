/*
 * Full-screen splash shown while an ad loads, with the app's logo, its name and a spinning loading
 * animation from the splash layout. show() runs init(), shows the window, forces it visible and
 * starts a thread that posts a dismiss check after MAX_LOADING_TIME. isShowing() is overridden to
 * return the class's own flag instead of the window state. The flag is set in alwaysShowDialog and
 * cleared in dismiss, so the failure, timeout and timed checks all act on it.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;

import java.io.InputStream;

/**
 * @Description 开屏dialog，支持图片
 */
public class SplashDialog extends FullScreenDialog {
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_splash.xml";
	/**
	 * 是否预加载
	 */
	protected boolean mIsPreload=false;
	/**
	 * Keeps the splash layout from being inflated and set again when init runs more than once.
	 */
	private boolean mInitedSplashDialog;

	private int mLogoId;
	private String mName;
	private boolean isShowing;
	public SplashDialog(Context context,SDKHelper helper, String name, int logoId) {
		super(context,null, helper, "splash_fullscreen");
		this.mLogoId = logoId;
		this.mName = name;
	}
	@Override
	protected void init() {
		super.init();
		if(!mInitedSplashDialog){
			mInitedSplashDialog = true;

			RemoteLayoutInflater inflater = new RemoteLayoutInflater(this.mContext);
			View splashView = inflater.inflate(LAYOUT_XML,null);
			ImageView logoImg = (ImageView) splashView.findViewById(R.getViewID(LAYOUT_XML, "mobvista_logo"));
			// A bad logo id is only logged with a hint message, and the splash still shows without
			// the logo.
			try{
				logoImg.setImageResource(mLogoId);
			}catch(Exception e){
				try {
					throw new Exception("please set the logo id,like R.drawable.ic_launcher");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			TextView nameTv = (TextView) splashView.findViewById(R.getViewID(LAYOUT_XML, "mobvista_name"));
			try{
				if(mName!=null){
					nameTv.setText(mName);
				}
			}catch(Exception e){
				try {
					throw new Exception("please set the your app name");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}


			/**loading动画*/
			View loadingView = splashView.findViewById(R.getViewID(LAYOUT_XML, "mobvista_loading"));
			MobvistaParserAnimationList paser = new MobvistaParserAnimationList(mContext);
			try {
				// Frames load from the classpath; an exception anywhere in this block is printed
				// and stops the rest of the animation setup.
				InputStream is = mContext.getClass().getResourceAsStream(RemoteLayoutInflater.LOADING1_PATH);
				AnimationDrawable anim = paser.decodeBitmapsToAnimationDrawable(is,
						AnimationDecodeConfig.DES_DIRECTORY_LOADING1,this.getContext());
				loadingView.setBackgroundDrawable(anim);
				if(anim!=null)anim.start();
				//设置动画样式
				Animation rotateAnimation = new RotateAnimation(0, 360, 
						   Animation.RELATIVE_TO_SELF, 0.5f,
						   Animation.RELATIVE_TO_SELF, 0.5f);
				// One full turn about the view's centre every 800 ms.
				rotateAnimation.setDuration(800);  
				//设置动画循环
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				//设置匀速旋转
				rotateAnimation.setInterpolator(new LinearInterpolator());
				loadingView.startAnimation(rotateAnimation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The splash layout becomes the content; alwaysShowDialog later swaps in mRootView
			// when that is set.
			setContentView(splashView);
		}
	}
	
	@Override
	public void show() {
		init();
		// isShowing() reads the local flag, so a second show() before dismiss does nothing beyond
		// init.
		if (!isShowing()){
			super.show();
			// alwaysShowDialog sets the flag, so isShowing() is true from here until dismiss.
			super.alwaysShowDialog();
			new Thread(new Runnable(){//只显示3S后就不显示
	
				@Override
				public void run() {
					try {
						Thread.sleep(MAX_LOADING_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mUiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Dismisses only when the flag is cleared and more than
							// MAX_LOADING_TIME has passed since mToShowTime.
							if(!isShowing()&&System.currentTimeMillis()-mToShowTime>MAX_LOADING_TIME){
								mCancelHtml = true;
								dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void getAdFailed() {
		if(mAdListener!=null)
			mAdListener.onNoAd();
		// The listener is told in every case; data is cleared and the dialog closed only while it
		// is not flagged as showing.
		if (!isShowing()) {
            clearData();
            dismiss();
		}
	}


	@Override
	protected void getDataTimeOut() {
		if (!isShowing()) {
			dismiss();
		}
	}

	@Override
	public void alwaysShowDialog() {
		super.alwaysShowDialog();
		// Replaces the splash layout with mRootView when that view is set.
		if (mRootView != null)
			setContentView(mRootView);
		LogUtil.d("first",getClass().getName()+" showDialog() SplashDialog.java");
		isShowing = true;
	}
	/**
	 * @return true 已缓存
	 */
	@Override
	protected boolean isSavedData() {
		// Counts as cached only when an entry exists for this ad type and source and its resources
		// are cached; each call builds a new CacheAdManager.
		CacheAdManager cacheManager = new CacheAdManager();
		CacheAdEntity cacheAd = cacheManager.getCacheAd(getAdType(), mFrom, this.getContext());
		return cacheAd!=null&&cacheAd.isResouceCached();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShowing = false;
	}
	@Override
	public boolean isShowing() {
		return this.isShowing;
	}
}
