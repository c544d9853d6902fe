/*
 * An abstract ad dialog that gets ad data from a cache keyed by ad type and source, or from the
 * network, and reports the outcome as numbered messages to a UI handler. show() records
 * mToShowTime and then shows either a web view ad or a native ad. tracking() then decides whether
 * the dialog still appears, which is only within 3 s of show(), and fires tracking URLs on the
 * background handler. Fetches are queued through the background handler and guarded by
 * mIsRequestingData. mHasTacking keeps each tracking URL from firing twice until dismiss() clears
 * it.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobvista.base.BaseWorkerDialog;
import com.mobvista.framework.agent.Agent;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.CacheAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.view.INativeAdWidget;
import com.mobvista.sdk.ad.webview.AdWebViewClient;
import com.mobvista.sdk.common.CommUrlHttpTask;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbsSizeDialog extends BaseWorkerDialog implements
		ITracking, IDownloadType {
	/**
	 * Background codes 1 and 2 are read only by handleBackgroundMessage. UI result codes 1–4 come
	 * from getData, so the UI dialog codes start at 2000 to stay apart from them.
	 */
	private static final int MSG_BACK_REQUEST_AD = 1;
	protected static final int MSG_UI_SHOW_DIALOG = 2000;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final long VALID_TIME = 24 * 60 * 60 * 1000;
	private static final int MSG_BACK_PRELOAD_REQUEST_AD = 2;

	protected String mFrom;
	protected AdCallbackListener mAdCallbackListener;

	protected boolean mIsRequestingData;

	private static final int MSG_UI_GET_DATA_TIME_OUT = 2001;

	protected AdListener mAdListener;

	protected INativeAdWidget mNativeAdWidget;

	/**
	 * Keys are tracking and impression URLs. tracking() and the runnable it posts to the
	 * background handler both read and write it, hence the synchronized wrapper.
	 */
	protected Map<String, ApkAdEntity> mHasTacking = Collections.synchronizedMap(new HashMap<String, ApkAdEntity>());
	protected Context mContext;

	public AbsSizeDialog(Context context, int theme, String from,
			SDKHelper helper) {
		super(context, theme);
		// Android requires window features to be requested before content is added, so this stays
		// in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		mFrom = from;
		mContext = context;
		mHelper = helper;
	}

	public AbsSizeDialog(Context context, String from, SDKHelper helper) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		mFrom = from;
		mContext = context;
		mHelper = helper;
	}

	/**
	 * Window of 3000 ms after mToShowTime during which a result may still open the dialog.
	 */
	protected static final long MAX_LOADING_TIME = 3 * 1000;

	protected boolean mCancelHtml = false;

	/**
	 * Each call starts its own thread and does not wait for the request; a null URL starts
	 * nothing.
	 */
	public void startTracking(final String trackingUrl) {
		if (trackingUrl != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					new CommUrlHttpTask().request(trackingUrl);
				}
			}).start();
		}
	}

	/**
	 * Example: show() at t=0 and tracking at t=1.2 s while hidden sends MSG_UI_SHOW_DIALOG and
	 * goes on. At t=3.5 s while hidden it sends the timeout message and returns false. When
	 * already showing, the timeout message is sent too, but tracking still proceeds.
	 */
	@Override
	public boolean tracking(final ApkAdEntity entity, final String from) {
		boolean rstVal = false;
		if (entity != null) {
			if (!isShowing()
					&& System.currentTimeMillis() - mToShowTime < MAX_LOADING_TIME) {
				sendEmptyUiMessage(MSG_UI_SHOW_DIALOG);
			} else {
				sendEmptyUiMessage(MSG_UI_GET_DATA_TIME_OUT);
			}

			if ((!isShowing() && System.currentTimeMillis() - mToShowTime > MAX_LOADING_TIME)
					|| mHasTacking.get(entity.getTrackingUrl()) != null) {
				return false;
			}
			// The URL is recorded before the runnable is posted, so a repeated call with the same
			// URL returns false at once.
			mHasTacking.put(entity.getTrackingUrl(), entity);
			if (mBackgroundHandler != null)
				mBackgroundHandler.post(new Runnable() {

					@Override
					public void run() {
						startTracking(entity.getTrackingUrl());
						// The impression URL fires only once. After it, the cache entry for this
						// type and source is updated and loadAd(true) fetches the next ad as a
						// preload.
						if (entity.getOnlyImpresson() != null
								&& mHasTacking.get(entity.getOnlyImpresson()) == null) {
							startTracking(entity.getOnlyImpresson());
							mHasTacking
									.put(entity.getOnlyImpresson(), entity);
							CacheAdManager cache = new CacheAdManager();
							cache.updateAdToCache(getAdType(), mFrom, 1,
									getContext());
							loadAd(true);
							LogUtil.d("first", getClass().getName()
									+ "tracking()");
						}
						SDKHelper.updateFCShowMoreCounDB(from, entity, 1,
								mContext);
						if (mAdListener != null)// 对外监听接口，消息回传
							mAdListener.onAdShow();
					}
				});
			rstVal = true;
		}
		return rstVal;
	}

	protected long mToShowTime;

	/**
	 * Displays the dialog directly, bypassing the network check and the one-second throttle in
	 * show().
	 */
	public void alwaysShowDialog() {
		// show UI部分
		super.show();
		mCancelHtml = false;
	}

	/**
	 * true show web view
	 */
	boolean mShowWebview = true;

	/**
	 * This does not display the dialog itself; display comes later through MSG_UI_SHOW_DIALOG from
	 * tracking(). Example: a call at t=0.5 s after a call at t=0 does nothing, as does any call
	 * while showing.
	 */
	@Override
	public void show() {
		mShowWebview = false;
		mCancelHtml = false;
		if (!NetWorkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "network is not available,please check your network",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if ((System.currentTimeMillis() - mToShowTime >= 1 * 1000)
					&& !isShowing()) {
				mToShowTime = System.currentTimeMillis();
				if (isShowWebViewAd()) {
					getData(false);
					LogUtil.d("first", getClass().getName() + " show webview");
				} else {
					mCancelHtml = true;
					LogUtil.d("first", getClass().getName() + " show native");
					showNativeAd();
					if (DebugParam.TEST) {
						Toast.makeText(mContext, getClass().getName() +" show native ad",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * An existing file at the derived path counts as loaded and is not downloaded again.
	 */
	protected boolean loadImg(String src) {
		boolean isLoadsuccess = false;
		if (src == null) {
			return false;
		} else {
			String savePath = getSavePathFromUrl(src);
			File imgFile = new File(savePath);

			isLoadsuccess = imgFile.exists();
			if (!isLoadsuccess) {
				LogUtil.d("load src", src);
				isLoadsuccess = AdWebViewClient.loadFileFromUrl(src, savePath);
			}
		}
		return isLoadsuccess;
	}

	/**
	 * The path is the cache folder plus the URL's file name, so the same URL always maps to the
	 * same file, which loadImg relies on.
	 */
	protected String getSavePathFromUrl(String url) {
		return url == null ? null : SDCardUtil.IMAGE_CACHE_FOLDER
				+ SDKUtils.getFileNameFromUrl(url);
	}

	protected SDKHelper mHelper;

	/**
	 * True only with a helper, a cached ad, and a helper web view count below 1.
	 */
	protected boolean isShowWebViewAd() {

		if (mHelper != null) {
			if (this.isSavedData() && mHelper.mWebViewCount < 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Reads the cache first and only goes to the network when it is empty. A network fetch that
	 * ends 3 s or more after show() is treated as a preload, so it posts only a failure to the
	 * AdCallbackListener. Result codes: 1 ad parsed, 2 no ad or parse failed, 3 server error, 4
	 * timeout or status 400.
	 */
	protected void getData(boolean preload) {
		LogUtil.d("first", getClass().getName() + " preload:" + preload);
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			LogUtil.d("loading data", "is loading data");
			boolean fromCache = false;
			AdHttpTask.AdHttpResponse response = null;

			CacheAdManager cache = new CacheAdManager();
			CacheAdEntity dbAd = cache.getCacheAd(getAdType(), mFrom,
					getContext());
			// A cache hit is wrapped as a synthetic status-200 response so both sources share the
			// handling below. Unparsable cached JSON falls back to the network.
			if (dbAd == null) {// 数据库为空
				LogUtil.d("first", "getData() from network");
				response = getDataFromNet();
				// Example: show() at t=0 and a network reply at t=4 s turns this into a preload,
				// so no UI message is sent.
				if (System.currentTimeMillis() - mToShowTime > MAX_LOADING_TIME) {
					preload = true;
				}

				if (!preload) {
					Agent.onEvent("AD",
							getClass().getName() + ":Cache_Empty", "-", "1");
				}
			} else {// 数据库不为空
				LogUtil.d("first", getClass().getName()
						+ ":getData() from cache");
				if (!preload) {
					Agent.onEvent("AD",
							getClass().getName() + ":Cache_Ready", "-", "1");
				}
				response = new AdHttpTask.AdHttpResponse();

				try {
					AdResponse adResponse = new AdResponse(200, null,
							getAdType().toString(), new JSONArray(
									dbAd.getContent()));
					response.setAdResponse(adResponse);
					fromCache = true;
				} catch (JSONException e) {
					e.printStackTrace();
					response = getDataFromNet();
				}
			}

			// Cleared before the result is handled; handleBackgroundMessage clears it again after
			// this returns.
			mIsRequestingData = false;
			Message msg = new Message();
			if (response == null) {
				msg.what = 4;// 超时
			} else {
				RequestAdResultEntity resultEntity = new RequestAdResultEntity();

				AdResponse adResponse = response.getAdResponse();
				if (adResponse != null && adResponse.getStatus() == 200) {// 有广告
					resultEntity.setResultType(1);
					// A network result is written to the cache unless this is a preload and an
					// entry already exists. In that case it returns with no message and no
					// callback, leaving the existing entry.
					if (!fromCache) {
						if (cache.getCacheAd(getAdType(), mFrom, mContext) == null
								|| !preload) {
							insertToDb(cache, adResponse);// 覆盖广告库
						} else {
							return;
						}
					}
					boolean ret = parserHttpAd(adResponse.getData(),
							resultEntity, preload);
					// In a preload, msg.what stays 0 on status 200, so the final branch posts
					// nothing.
					if (!preload) {
						if (ret) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
					}
				} else {
					// Statuses other than 200, 300, 400 and 500 leave msg.what at 0, which
					// handleUiMessage does not act on.
					if (adResponse != null && adResponse.getStatus() != 500) {
						if (adResponse.getStatus() == 300) {// no ad
							resultEntity.setResultType(2);
							msg.what = 2;
						} else if (adResponse.getStatus() == 400) {
							resultEntity.setResultType(4);
							msg.what = 4;
						}
					} else {// 无响应或服务器错误
						resultEntity.setResultType(3);
						msg.what = 3;
					}
				}

				msg.obj = resultEntity;
			}
			// For a preload only codes 2–4 reach this branch, and they go to the callback listener
			// on the UI handler instead of handleUiMessage.
			if (!preload) {
				sendUiMessage(msg);
			} else if (msg.what > 1) {
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAdCallbackListener != null) {
							mAdCallbackListener.onFailedToReceiveAd();
						}
					}
				});
			}
		}
	}

	protected abstract void showNativeAd();

	/**
	 * Replaces the stored entry for this type and source with the raw JSON array text; subclasses
	 * may override it.
	 */
	protected void insertToDb(CacheAdManager cache, AdResponse adResponse) {
		cache.coverToCache(getAdType(), mFrom, adResponse.getData().toString(),
				getContext());
	}

	/**
	 * Blocks the caller until AdHttpTask.request returns. The parameters are built from the
	 * context, ad type and source, then extended by the subclass.
	 */
	private AdHttpTask.AdHttpResponse getDataFromNet() {
		AdHttpTask task = new AdHttpTask();
		AbsAdRequestParams params = AbsAdRequestParams.getRequestParams(
				mContext, getAdType(), mFrom);
		addExtraHttpParams(params);
		return task.request(params);
	}

	protected abstract void addExtraHttpParams(AbsAdRequestParams params);

	/**
	 * Clearing mHasTacking lets tracking URLs fire again on the next show. The helper web view
	 * count is decremented only while mShowWebview is set, and never below 0.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mAdListener != null) {
			mAdListener.onAdClose();
		}
		clearData();
		if (mHasTacking != null) {
			mHasTacking.clear();
		}
		if (mShowWebview && mHelper != null && mHelper.mWebViewCount > 0) {
			mHelper.mWebViewCount--;
		}
		mShowWebview = false;
	}

	public abstract void clearData();

	/**
	 * Codes 1–4 are the result codes from getData. Any exception thrown by subclass or listener
	 * code here is caught and printed.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		try {
			switch (msg.what) {
			case MSG_UI_SHOW_DIALOG:
				alwaysShowDialog();
				return;
			case MSG_UI_GET_DATA_TIME_OUT:
				getDataTimeOut();
				return;
			case 1:// 有广告
				// Example: a result handled at t=3.2 s after show() is dropped, and neither
				// success nor failure is reported.
				if (System.currentTimeMillis() - mToShowTime < MAX_LOADING_TIME) {
					RequestAdResultEntity entity = (RequestAdResultEntity) msg.obj;
					getAdSuccess(entity);
				}

				return;
			case 2:// no ad
				AdListener adListener = getAdListener();
				if (adListener != null) {
					adListener.onNoAd();
				}
				getAdFailedNotify(null);
				return;
			case 3:// 服务器错误
				MsgEntity serverError = new MsgEntity();
				serverError.setStatus(500);
				// getData sets msg.obj to a RequestAdResultEntity, so the message is its
				// toString(). The default text applies only when obj is null.
				serverError.setMsg(msg.obj == null ? "unkonw error"
						: msg.obj.toString());
				getAdFailedNotify(serverError);
				return;
			case 4:// 超时
				MsgEntity timeOut = new MsgEntity();
				timeOut.setStatus(400);
				timeOut.setMsg(msg.obj == null ? "time out" : msg.obj
						.toString());
				getAdFailedNotify(timeOut);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onAdError is skipped when msg is null, as for code 2, which reports through onNoAd instead.
	 * Failure cleanup and the callback run in every case.
	 */
	private void getAdFailedNotify(MsgEntity msg) {
		AdListener adListener = getAdListener();
		if (adListener != null && msg != null) {
			adListener.onAdError(msg);
		}
		getAdFailed();
		clearData();
		if (this.mAdCallbackListener != null) {
			this.mAdCallbackListener.onFailedToReceiveAd();
		}
	}

	protected abstract void getAdFailed();

	/**
	 * Hook for MSG_UI_GET_DATA_TIME_OUT, sent by tracking(); it does nothing by default.
	 */
	protected void getDataTimeOut() {

	}

	protected abstract AdListener getAdListener();

	protected abstract boolean getAdSuccess(RequestAdResultEntity entity);

	/**
	 * Both cases skip the fetch when the cache already holds an entry, and clear the request flag
	 * either way.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_REQUEST_AD:
			if (isSavedData()) {
				mIsRequestingData = false;
				return;
			}
			LogUtil.d("first", getClass().getName() + " loadAd13");
			getData(false);
			LogUtil.d("first", getClass().getName() + " loadAd3");
			mIsRequestingData = false;
			break;
		case MSG_BACK_PRELOAD_REQUEST_AD:
			if (isSavedData()) {
				mIsRequestingData = false;
				return;
			}
			getData(true);
			mIsRequestingData = false;
			break;
		}
	}

	/**
	 * Returns true only when a background fetch was queued. With a cached entry, getData(false)
	 * runs on the caller's thread and posts the result. While a fetch is pending without cache, it
	 * does nothing.
	 */
	public boolean loadAd() {
		if (!mIsRequestingData && !isSavedData()) {
			mIsRequestingData = true;
			LogUtil.d("first", getClass().getName() + "loadAd4");
			sendEmptyBackgroundMessage(MSG_BACK_REQUEST_AD);
			return true;
		} else if (isSavedData()) {
			getData(false);
		}
		return false;
	}

	/**
	 * The immediate path queues a preload without setting mIsRequestingData. Otherwise it runs
	 * getData(true) on the calling thread, which tracking() does from the background handler.
	 */
	public boolean loadAd(boolean isImmediately) {
		if (!isImmediately) {
			return loadAd();
		} else {
			if (!mIsRequestingData && !isSavedData()) {
				LogUtil.d("first", getClass().getName() + "loadAd4");
				sendEmptyBackgroundMessage(MSG_BACK_PRELOAD_REQUEST_AD);
				return true;
			} else {
				getData(isImmediately);
				return false;
			}
		}

	}

	/**
	 * With a cached entry it reports onReceiveAd at once instead of fetching.
	 */
	public boolean preloadAd() {
		if (!mIsRequestingData && !isSavedData()) {
			mIsRequestingData = true;
			sendEmptyBackgroundMessage(MSG_BACK_PRELOAD_REQUEST_AD);
			return true;
		} else {
			if (isSavedData() && this.mAdCallbackListener != null) {
				this.mAdCallbackListener.onReceiveAd();
			}
		}
		return false;
	}

	/**
	 * Skips the cache check made by loadAd, clears subclass data first, and queues a normal
	 * request.
	 */
	public boolean loadNewAd() {
		if (!mIsRequestingData) {
			clearData();
			mIsRequestingData = true;
			LogUtil.d("first", getClass().getName() + "loadAd11");
			sendEmptyBackgroundMessage(MSG_BACK_REQUEST_AD);
			return true;
		}
		return false;
	}

	/**
	 * Each check creates a fresh CacheAdManager and looks up by getAdType() and mFrom.
	 */
	protected boolean isSavedData() {
		CacheAdManager manager = new CacheAdManager();
		CacheAdEntity cacheAd = manager.getCacheAd(getAdType(), mFrom,
				getContext());
		return cacheAd != null;
	}

	/**
	 * Also requires the cached entry to report its resources as cached.
	 */
	protected boolean isSavedRes() {
		CacheAdManager manager = new CacheAdManager();
		CacheAdEntity cacheAd = manager.getCacheAd(getAdType(), mFrom,
				getContext());
		return cacheAd != null && cacheAd.isResouceCached();
	}

	/**
	 * Example: a 1080 × 1920 display with widthScale 0.9 and heightScale 0.5 gives a 972 × 960
	 * window.
	 */
	protected void setSizeAndPosition(double widthScale, double heightScale) {
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams params = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		params.height = (int) (display.getHeight() * heightScale); // 高度按屏幕高度的比例设置
		params.width = (int) (display.getWidth() * widthScale); // 宽度按屏幕宽度的比例设置
		params.alpha = 1.0f; // 设置本身透明度
		params.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(params); // 设置生效
	}

	public void setmAdListener(AdListener mAdListener) {
		this.mAdListener = mAdListener;
	}

	/**
	 * The return value picks UI code 1 (true) or 2 (false) in getData when not preloading.
	 */
	protected abstract boolean parserHttpAd(JSONArray array,
			RequestAdResultEntity entity, boolean isPreload);

	/**
	 * The ad type keys both the cache lookups and the request parameters.
	 */
	protected abstract AdType getAdType();

	/**
	 * Both download callbacks are empty here.
	 */
	@Override
	public void onUnlocalDownload() {

	}

	@Override
	public void onLocalDownload() {

	}

}
