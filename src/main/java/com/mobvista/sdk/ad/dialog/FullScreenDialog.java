/*
 * Shows a full-screen ad as a WebViewDialog. When isShowWebViewAd() is false, it puts a
 * NativeFlyInWidget into mNativeLayout and shows the ad natively there. init runs on every show
 * but creates the widget only when mNativeAdWidget is null and adds it only when mNativeLayout is
 * empty. getAdSuccess gives the entity list to the widget, displays it and tracks the current
 * entity; in web-view mode it returns false. Image preloading fetches the icon and main image of
 * one entity through loadImg.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.NativeFlyInWidget;

import java.util.ArrayList;

public class FullScreenDialog extends WebViewDialog{
	
	/**
	 * Set only through setActivity; nothing in this class reads it.
	 */
	protected Activity mActivity;
	
	private NativeFlyInWidget mNativeFlyInWidget;
	
	public FullScreenDialog(Context context, AdListener adListener,
			SDKHelper helper,String from) {
		super(context, helper,from);
		mAdListener = adListener;
	}
	
	/**
	 * Uses the manager's helper, a null listener and "2d_fullscreen" as the from value.
	 */
	public FullScreenDialog(Context context, SDKManager manager){
		this(context, null, manager.getHelper(),"2d_fullscreen");
	}
	
	@Override
	protected void init() {
		super.init();
		if (!isShowWebViewAd()) {// 如果不是第三方自定义，则默认走原生广告弹框
			if (mNativeAdWidget == null) {// 如果原生不为空直接加入即可，为空则需要在这之前逻辑里做个new操作，这里作为默认处理
				mNativeFlyInWidget = new NativeFlyInWidget(mContext, mHelper, this, mAdListener,mFrom);
				FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				mainLayoutParams.gravity = Gravity.CENTER;
				mNativeFlyInWidget.setLayoutParams(mainLayoutParams);
				mNativeFlyInWidget.setClickable(true);
			}
			if (mNativeLayout.getChildCount() == 0) {
				mNativeLayout.addView(mNativeFlyInWidget);
			}
			mNativeAdWidget = mNativeFlyInWidget;
			//关闭按钮要放到advance的上面去才能被点击获取，初始化顺序为先1.htmlAdvance，2nativeAdvance，3htmlbutton，4close button
			mRootView.removeView(closeButton);
			// Adding it last makes it the topmost child of mRootView.
			mRootView.addView(closeButton);
		}
	}
	
	@Override
	public void show() {
		init();
		super.show();
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity entity) {
		if (!isShowWebViewAd()) {// 如果不是第三方自定义，则默认走原生广告弹框
			boolean success = false;
			if (mHelper != null && entity != null
					&& entity.getEntityList() != null
					&& entity.getEntityList().size() > 0) {
				if (null != mNativeAdWidget) {
					mNativeFlyInWidget.setEntityList(entity.getEntityList());
					mNativeFlyInWidget.resetAd();
					mNativeFlyInWidget.displayAd();
					alwaysShowDialog();
					// The widget's current entity is cast to WebViewAdEntity before it is
					// reported.
					tracking((WebViewAdEntity)mNativeFlyInWidget.getEntity(), mFrom);
					mNativeFlyInWidget.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mHelper.onClick(mNativeFlyInWidget);
						}
					});
				}
				success = true;
			} else {
				getAdFailed();
			}
			return success;
		} else {
			return false;
		}
	}
	
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	protected AdType getAdType() {
		return AdType.full_screen;
	}
	
	@Override
	protected void showNativeAd() {
		loadAd();
	}

	@Override
    void loadNativeImage(WebViewAdEntity webViewAdEntity) {
        if (webViewAdEntity == null) {
            return;
        }
        loadImg(webViewAdEntity.getIconUrl());
        loadImg(webViewAdEntity.getImgUrl());
    }


    @Override
    void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> entities) {
        if(entities == null || entities.size() == 0)return;
        ApkAdEntity firstEntity = entities.get(0);
        loadImg(firstEntity.getIconUrl());
        loadImg(firstEntity.getImgUrl());
    }

	/**
	 * 请求结果接受回调
	 * @param acl
	 */
	public void setAdCallbackListener(AdCallbackListener acl) {
		mAdCallbackListener = acl;
	}
}
