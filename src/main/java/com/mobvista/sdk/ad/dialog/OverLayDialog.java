/*
 * Shows the overlay ad in a dialog in one of two modes, chosen by isShowWebViewAd(). One mode is a
 * web view page that calls back through a JavaScript bridge named "android"; the other is a
 * NativeOverLayWidget with yes and no buttons. show() always runs init() before the superclass
 * shows the window, and init() sets which of the two layouts is visible. In native mode,
 * getAdSuccess() hands the fetched entity list to the widget and forces the dialog to show.
 * cancel() and dismiss() both stop the native widget's ad display after the superclass has closed
 * the window.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.ad.view.OverLayAdWidget;

import java.util.ArrayList;
import java.util.List;

public class OverLayDialog extends WebViewDialog {
	/**
	 * Guards the one-time web view setup, so the bridge is not registered again on later show()
	 * calls.
	 */
	private boolean initOverLayDialog = false;
    protected NativeOverLayWidget mNativeOverlayWidget;
	public OverLayDialog(Context context, AdListener mListener, SDKHelper mHelper,
			String mFrom) {
        super(context, mHelper, mFrom);
        mAdListener = mListener;
	}
	public OverLayDialog(Context context, AdListener mListener, SDKHelper mHelper,
			String mFrom,boolean preloadData) {
        super(context, mHelper, mFrom);
        mAdListener = mListener;
	}

    @Override
	protected void init(){
        super.init();
		// In web mode only the first call runs this block; later web-mode calls match neither
		// branch, so they also skip the layout visibility switch.
		if(!initOverLayDialog&&isShowWebViewAd()){
			initOverLayDialog = true;
			closeButton.setVisibility(View.GONE);
            mAdWebViewLayout.getAdWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Exposes this object's @JavascriptInterface methods (jsTracking, jsOnclick,
            // jsDismiss, and jsExit in QuitDialog) to the page as window.android.
            mAdWebViewLayout.getAdWebView().addJavascriptInterface(this, "android");
            mAdWebViewLayout.getAdWebView().setWebViewCatchTouch(false);
            Bitmap transparentBitmap = ImageUtil.decodeFileLikeResource(this, mContext,
                    "/mvsdk/res/drawable/mobvista_transparent.png");
            // The window background is replaced only when the transparent image decodes; on null
            // the window keeps its current background.
            if (transparentBitmap != null) {
                getWindow().setBackgroundDrawable(BitmapUtil.convertBitmap2Drawable(mContext.getResources(), transparentBitmap));
            }
            if(mWebViewAdXmlLayout!=null&&mWebViewAdXmlLayout.getVisibility()==View.GONE)
                mWebViewAdXmlLayout.setVisibility(View.VISIBLE);
            if(mNativeLayout!=null)
                mNativeLayout.setVisibility(View.GONE);
		}else if(!isShowWebViewAd()){
            // The native widget is built only once, while mNativeAdWidget is still null, and is
            // stored there so later init calls reuse it.
            if (mNativeAdWidget == null) {
                mNativeOverlayWidget = new NativeOverLayWidget(mContext, mHelper, this, mAdListener, mFrom);
                mNativeLayout.addView(mNativeOverlayWidget);
                FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                mainLayoutParams.gravity = Gravity.CENTER;
                mNativeOverlayWidget.setLayoutParams(mainLayoutParams);
                mNativeOverlayWidget.setClickable(true);
                mNativeOverlayWidget.setNoButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelBtnClick();
                    }
                });
                mNativeOverlayWidget.setYesButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOkBtnClick();
                    }
                });
                mNativeAdWidget = mNativeOverlayWidget;
            }
            // Unlike the web branch, this visibility switch runs on every init call in native
            // mode.
            if(mWebViewAdXmlLayout!=null&&mWebViewAdXmlLayout.getVisibility()!=View.GONE)
                mWebViewAdXmlLayout.setVisibility(View.GONE);
            if(mNativeLayout!=null)
                mNativeLayout.setVisibility(View.VISIBLE);
        }
	}

    protected void onOkBtnClick() {
        // mNativeOverlayWidget exists only after a native-mode init; the helper gets a click only
        // when the widget has a selected item.
        OverLayAdWidget selectedItem = mNativeOverlayWidget.getSelectItem();
        if (selectedItem != null)
            mHelper.onClick(selectedItem);
    }

    protected void onCancelBtnClick() {
        dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mNativeOverlayWidget != null) {
            mNativeOverlayWidget.stopDisplayAd();
        }
    }

    @Override
	public void dismiss() {
		super.dismiss();
        if (mNativeOverlayWidget != null) {
            mNativeOverlayWidget.stopDisplayAd();
        }
    }

    @Override
    public void show() {
        // init runs before every show, so the mode check and the layout visibility are applied
        // before the window appears.
        init();
        super.show();
    }

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity adResult) {
        // In web mode this always returns false and leaves the result untouched.
        if(!isShowWebViewAd()){
            if (mHelper != null && adResult != null && adResult.getEntityList() != null
                    && adResult.getEntityList().size() > 0) {
                // The list is pushed only when the native widget exists: it is hidden, reset and
                // redisplayed, and then the dialog is forced visible. true is returned even when
                // the widget is absent.
                if (mNativeAdWidget != null) {
                    mNativeOverlayWidget.setEntityList(adResult.getEntityList());
                    mNativeOverlayWidget.setVisibility(View.INVISIBLE);
                    mNativeOverlayWidget.resetAd();
                    mNativeOverlayWidget.displayAd();
                    alwaysShowDialog();
                }
                return true;
            } else {
                // A missing helper or a null or empty list reports failure through getAdFailed and
                // returns false.
                getAdFailed();
                return false;
            }
        }else
            return false;
	}

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
	/**
	 * Empty, so no size or position is applied by this class.
	 */
	@Override
	protected void setSizeAndPosition() {
		
	}
	
	@Override
	public void onWebViewClick() {
		
	}

    /**
     * @param campId campaign id reported by the page
     */
    @JavascriptInterface
    public void jsTracking(int campId) {
        // Called from the page's JavaScript; every loaded entity whose campaign id matches is
        // tracked under this dialog's source name. Nothing is tracked while mOnClickListener is
        // null.
        List<ApkAdEntity> entityList=mAdWebViewLayout.getEntityList();
        if(entityList!=null&&mOnClickListener!=null){
            for(ApkAdEntity entity:entityList){
                if(entity.getCampaignid()==campId)
                	tracking(entity,mFrom);
            }
        }
    }

    protected Activity mActivity;

    /**
     * @param campId campaign id reported by the page
     */
    @JavascriptInterface
    public void jsOnclick(int campId) {
        // Only the first entity with a matching campaign id is set on the web view layout before
        // the click listener fires; later duplicates are ignored.
        List<ApkAdEntity> entityList=mAdWebViewLayout.getEntityList();
        if(entityList!=null&&mOnClickListener!=null){
            for(ApkAdEntity entity:entityList){
                if(entity.getCampaignid()==campId){
                	mAdWebViewLayout.setEntity(entity);
                	mOnClickListener.onClick(mAdWebViewLayout);
                	break;
                }
            }
        }
    }

    /**
     * finish
     */
    @JavascriptInterface
    public void jsDismiss() {
        dismiss();
    }

	@Override
	protected AdType getAdType() {
		return AdType.overlay;
	}
	@Override
	protected void showNativeAd() {
		loadAd();
	}

	@Override
	void loadNativeImage(WebViewAdEntity webViewAdEntity) {
		
	}

	@Override
	void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> adList){
		// Starts loading each ad's image before the page loads; a null list is skipped.
		if(adList!=null){
			for(ApkAdEntity entity:adList){
				loadImg(entity.getImgUrl());
			}
		}
	}

    /**
     * 设置AdCallbackListener
     * @param acl
     */
	public void setAdCallbackListener(AdCallbackListener acl){
		this.mAdCallbackListener=acl;
	}
}
