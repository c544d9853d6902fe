/*
 * Shows a full-screen app wall: a cover-flow gallery of app ads whose layout is inflated from a
 * bundled XML path and whose items come from a CoverFlowImageAdapter made in the constructor.
 * show() runs init() once to build the views and wire the listeners, then shows the window. When
 * the superclass accepts a request, loadAd and loadNewAd post the loading view to the UI handler.
 * getAdSuccess later puts the parsed AppWallEntity list into the adapter, hides the loading view,
 * scrolls to the first item and reports it through tracking. The from and icon name values are
 * kept both here and on the adapter, and addExtraHttpParams copies the adapter's values into each
 * request.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.adapter.CoverFlowImageAdapter;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.AppWallEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.view.CoverFlow;
import com.mobvista.sdk.ad.view.FloatAdView;
import com.mobvista.sdk.ad.view.animation.AnimationDecodeConfig;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.SDKEntityParserUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppWallAdDialog extends AbsSizeDialog{
	
	private CoverFlowImageAdapter mAdapter;
	private View layout;
	/**
	 * This path is also the namespace for every R.getViewID lookup below, so view ids resolve only
	 * against this layout.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_fullscreen.xml";
	private View loadingView;
	private ImageView gifView;
	
	/**
	 * When true, dismiss broadcasts FloatAdView.FLOAT_AD_CLOSE with the host package name.
	 */
	private boolean mIsNotifyDismiss;
	private TextView mNameTv;
	private TextView mAppDescTv;
	private CoverFlow mGalleryFlow;
	private String mIconName;
	
	/**
	 * Guards init so views and listeners are built only on the first show(); later shows reuse
	 * them.
	 */
	private boolean initAppWallAdDialog = false;
	/**
	 * The adapter is created here, before any view exists, so setFrom, setIconName, clearData and
	 * getAdSuccess can reach it before show().
	 */
	public AppWallAdDialog(Context context ,
			SDKHelper helper,String from,String iconName) {
		
		super(context, android.R.style.Theme_Light,from,helper);
		mHelper = helper;
		mIconName = iconName;
		if(mAdapter == null){
			mAdapter = new CoverFlowImageAdapter(mContext,AdType.full_screen,this);
		}
	}
	
	/**
	 * Passes a null icon name, so addExtraHttpParams adds none until setIconName is called.
	 */
	public AppWallAdDialog(Context context ,
			SDKHelper helper,boolean isShowDismiss,String from){
		this(context,helper,from,null);
		mIsNotifyDismiss = isShowDismiss;
	}

	public AppWallAdDialog(Context context,
			SDKHelper helper, boolean isShowDismiss, String from, String iconName) {
		this(context, helper, from, iconName);
		mIsNotifyDismiss = isShowDismiss;
	}
	
	
	@Override
	public void show() {
		// init must run before super.show() so the content view is in place when the window
		// appears.
		init();
		super.show();
	}

	private void init() {
		if(initAppWallAdDialog){
			return;
		}
		initAppWallAdDialog = true;
		if (layout == null) {
			RemoteLayoutInflater inflater = new RemoteLayoutInflater(mContext);
			layout = inflater.inflate(LAYOUT_XML, null);
		}
		// The content view must be set before the findViewById calls below, which search it.
		setContentView(layout);
		ImageView lineImage = (ImageView) findViewById(R.getViewID(LAYOUT_XML, "mobvista_line_bg"));
		Bitmap lineBitmap = ImageUtil.decodeFileLikeResource(this, mContext, "/mvsdk/res/drawable/mobvista_appwall_line.png");
		if (lineBitmap != null) {
			lineImage.setImageBitmap(lineBitmap);
		}
		ImageView downloadButton = (ImageView) findViewById(R.getViewID(LAYOUT_XML,
				"download"));
		Bitmap downloadBg = ImageUtil.decodeFileLikeResource(this, mContext,
				"/mvsdk/res/drawable/mobvista_download.png");
		// The download button gets its image and click handler only when its bitmap decodes;
		// otherwise it stays without a listener.
		if(downloadBg != null){
			downloadButton.setImageBitmap(downloadBg);
		    downloadButton.setPadding(0, 0, 0, 0);
		    downloadButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts on the gallery's currently selected item, so it takes the same helper
					// click path as tapping that item.
					View view = mGalleryFlow.getSelectedView();
					mHelper.onClick(view);
					
					if (mAdListener != null) {
						mAdListener.onAdClick();
					}
				}
			});
		}
		
		mNameTv = (TextView) findViewById(R.getViewID(LAYOUT_XML, "name"));
		mAppDescTv = (TextView) findViewById(R.getViewID(LAYOUT_XML, "appDesc"));
		
		loadingView = findViewById(R.getViewID(LAYOUT_XML, "loading_layout"));
		gifView = (ImageView) findViewById(R.getViewID(LAYOUT_XML, "loading"));
		MobvistaParserAnimationList paser = new MobvistaParserAnimationList(mContext);
		// The loading frames are read as a class resource of the context's class, at
		// RemoteLayoutInflater.LOADING_PATH.
		InputStream is = mContext.getClass().getResourceAsStream(RemoteLayoutInflater.LOADING_PATH);
		AnimationDrawable drawable = paser.decodeBitmapsToAnimationDrawable(is, AnimationDecodeConfig.DES_DIRECTORY_LOADING,mContext);
		gifView.setBackgroundDrawable(drawable);
		// Decoding can give null; the background is then cleared and no animation starts.
		if(null!=drawable)
			drawable.start();
		// initView must run before the selection listener below, because it looks up and assigns
		// mGalleryFlow.
		initView(mHelper);
		// The adapter was built without the from value that went to the superclass, so it is
		// copied in here along with the icon name.
		mAdapter.setFrom(mFrom);
		mAdapter.setIconName(mIconName);
		mAdapter.addIDownloadType(this);
		mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each selection updates the name and description labels, keeping the old text
				// when a field is null, and calls tracking for the entity, so every item the user
				// scrolls onto is reported.
				AppWallEntity entity = mAdapter.getItem(position);
				if (entity.getApp_name() != null)
					mNameTv.setText(entity.getApp_name());
				if(entity.getAppDesc() != null){
					mAppDescTv.setText(entity.getAppDesc());
				}
				tracking(entity, mFrom);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * A configuration change such as rotation re-applies the full width and height ratios of 1.0.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		setSizeAndPosition(1.0, 1.0);
	}

	/**
	 * Like hideLoading, does nothing before init has made the view.
	 */
	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏loading图
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否要通知mobvista正在展示的图片的消失<br>
	 * @param isNotifyDismiss true为要通知是否消失，false为不通知<br>
	 */
	public void setIsNotifyDismiss(boolean isNotifyDismiss){
		mIsNotifyDismiss = isNotifyDismiss;
	}

	/**
	 * Wires the close button to dismiss, binds the adapter to the gallery, and sends item clicks
	 * to the given helper and then to the ad listener.
	 */
	private void initView(final SDKHelper helper) {
		ImageView close = (ImageView) findViewById(R.getViewID(LAYOUT_XML, "mobvista_btn"));
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Bitmap closeIcon = ImageUtil.decodeFileLikeResource(this, mContext,
				"/mvsdk/res/drawable/mobvista_close_white.png");
		close.setImageBitmap(closeIcon);
		
		mGalleryFlow = (CoverFlow) findViewById(R.getViewID(LAYOUT_XML, "gallery_flow"));
		mGalleryFlow.setAdapter(mAdapter);
		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				helper.onClick(view);
				if (mAdListener != null) {
					mAdListener.onAdClick();
				}
			}
		});
	}

	@Override
	public boolean loadAd() {
		boolean success = super.loadAd();
		if (success) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					showLoading();
				}
			};
			mUiHandler.post(runnable);
			return true;
		}
		return false;
	}

	@Override
	public boolean loadNewAd() {
		boolean success = super.loadNewAd();
		if (success) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					showLoading();
				}
			};
			mUiHandler.post(runnable);
			return true;
		}
		return false;

	}
	@Override
	public void dismiss(){
		super.dismiss();
		if(mIsNotifyDismiss){
			try{
				Intent intent = new Intent(FloatAdView.FLOAT_AD_CLOSE);
				intent.putExtra("packageName", getContext().getPackageName());
				getContext().sendBroadcast(intent);
		    }catch (Exception e){}
		}
		if (mAdapter != null) {
			mAdapter.clearData();
		}
	}

	@Override
	public AdListener getAdListener() {
		return mAdListener;
	}
	
	public void setAdListener(AdListener l) {
		mAdListener = l;
	}

	@Override
	protected void getAdFailed() {
		if(mAdListener != null){
			mAdListener.onNoAd();
		}
	}
	
	@Override
	protected boolean getAdSuccess(RequestAdResultEntity entity) {
		boolean success = false;
		if(DebugParam.LOG_PRINT){
			Log.d("app wall", "get Ad sucess");
		}
		if(mAdapter != null && entity != null && entity.getEntityList() != null && entity.getEntityList().size() > 0){
			mAdapter.setDatas(entity.getEntityList());
			mAdapter.notifyDataSetChanged();
			alwaysShowDialog();
			hideLoading();
			if (mGalleryFlow != null) {
				mGalleryFlow.scrollToFirstPage();
				if(mAdapter != null && mAdapter.getCount() > 0){
					tracking(mAdapter.getItem(0), mFrom);
					AppWallEntity entiy = mAdapter.getItem(0);
					if(entiy.getApp_name() != null){
						mNameTv.setText(entiy.getApp_name());
					}
					if(entiy.getAppDesc() != null){
						mAppDescTv.setText(entiy.getAppDesc());
					}
				}
			}
			success = true;
		}else{
			getAdFailed();
		}
		
		return success;
	}

	@Override
	protected AdType getAdType() {
		return AdType.full_screen;
	}
	
	@Override
	protected void addExtraHttpParams(AbsAdRequestParams params) {
		if (mAdapter == null || params == null) {
			return;
		}
		if (mAdapter.getFrom() != null) {
			params.setFrom(mAdapter.getFrom());
		}
		if (mAdapter.getIconName() != null) {
			params.setIconName(mAdapter.getIconName());
		}
	}
	
	@Override
	protected boolean parserHttpAd(JSONArray data, RequestAdResultEntity entity,boolean isPreloadAd) {
		boolean ret = false;
		try {
			if (data != null && entity != null) {
				ArrayList<AppWallEntity> alist = SDKEntityParserUtil.instanceAppWallEntityAdEntityFromJsonObj(data, mFrom,mContext);
				entity.setEntityList(alist);
				if(DebugParam.LOG_PRINT){
					Log.d("app wall",String.valueOf(isPreloadAd));
				}
				
				ret = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	protected void insertToDb(CacheAdManager cacheManager, AdResponse currentAd) {
		super.insertToDb(cacheManager, currentAd);
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mAdCallbackListener != null){
					mAdCallbackListener.onReceiveAd();
				}
			}
		});
	}
	
	@Override
	public void clearData() {
		if (mAdapter != null) {
			mAdapter.clearData();
		}
	}
	
	public void setFrom(String from) {
		mAdapter.setFrom(from);
		mFrom = from;
	}
	public void setIconName(String iconName){
		mAdapter.setIconName(iconName);
		mIconName = iconName;
	}
	
	@Override
	protected void showNativeAd() {
		loadAd();
	}

	/**
	 * 请求结果接受回调
	 * @param acl
	 */
	public void setAdCallbackListener(AdCallbackListener acl) {
		mAdCallbackListener = acl;
	}


}
