/*
 * Shows and preloads several kinds of ads: banner, overlay, app wall, float icon, native,
 * returned, quit, splash and full screen. It keeps one cached dialog per kind, reuses it across
 * calls and records an Agent event for each action. At startup, loadDefaultAd reads per-kind
 * states from PreloadPref on a worker thread. A missing state triggers a raw HTTP fetch into the
 * ad cache, while a "sure" state has the matching dialog built and preloaded on the UI thread.
 * Clicks on ad widgets reach onClick and then download, which opens an installed app, installs a
 * finished file, or resolves redirects on a background thread before starting a download. Pause
 * time, quit count and per-URL click times are instance state that later calls read.
 */
package com.mobvista.sdk.ad.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.framework.download.CoreDownloadHelp;
import com.framework.download.DownloadOperator;
import com.framework.download.DownloadServiceUtil;
import com.kugou.download.DownloadFile;
import com.kugou.download.IProgressListener;
import com.mobvista.base.BaseWorkerClass;
import com.mobvista.framework.agent.Agent;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.NetWorkUtil;
import com.mobvista.framework.utils.PackageUtil;
import com.mobvista.sdk.Manager.ISDKHelper;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.dialog.AppWallAdDialog;
import com.mobvista.sdk.ad.dialog.FullScreenDialog;
import com.mobvista.sdk.ad.dialog.NativeAdDialog;
import com.mobvista.sdk.ad.dialog.NativeOverLayDialog;
import com.mobvista.sdk.ad.dialog.OverLayDialog;
import com.mobvista.sdk.ad.dialog.QuitDialog;
import com.mobvista.sdk.ad.dialog.ReturnedDialog;
import com.mobvista.sdk.ad.dialog.SplashDialog;
import com.mobvista.sdk.ad.dialog.WebViewDialog;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.BannerAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.ad.http.UrlCheckResponser;
import com.mobvista.sdk.ad.view.BannerAdImageLayout;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.common.DownloadHelper;
import com.mobvista.sdk.db.FrequenceCapOperator;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.Constant;
import com.mobvista.sdk.utils.PreloadPref;
import com.mobvista.sdk.utils.SDKUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Registers itself as the click listener of the overlay and web-view dialogs, and as the helper of
 * the banner, so that widget clicks in those surfaces end up in onClick.
 */
public class SDKHelper extends BaseWorkerClass implements View.OnClickListener,
        ISDKHelper {

	/**
	 * onDestory clears and nulls this loader, so showAdView must only run before teardown.
	 */
	private AsyncImageLoader mImageloader = new AsyncImageLoader();
	/**
	 * Listeners keyed by AdType name; only banner and overlay are stored here, and a later call
	 * for the same type replaces the earlier listener.
	 */
	private HashMap<String, AdListener> mClickListenerMap = new HashMap<String, AdListener>();
	private AppWallAdDialog mAppWallDialog;
	private NativeAdDialog mNativeAdDialog;
	private NativeOverLayDialog mNativeOverLayDialog;
	private BannerAdImageLayout mBannerView;
	private OverLayDialog mOverLayDialog;
	/**
	 * A second AppWallAdDialog, kept apart from mAppWallDialog so the float icon and the app wall
	 * keep their own from tags, icon names and preloaded data.
	 */
	private AppWallAdDialog mFloatIconDialog;
	/**
	 * Read by loadDefaultAd's worker thread; showBackAd(true) must come before loadDefaultAd for
	 * the returned ad to be preloaded.
	 */
	private boolean mShowBackAd;

	public int mWebViewCount = 0;

	protected HandlerThread mDBHandlerThread; // DB线程
	/**
	 * Last click time in milliseconds per download URL, used by download for a three-second
	 * debounce; the shown code only adds or overwrites entries.
	 */
	private HashMap<String, Long> mPreClickTime = new HashMap<String, Long>();

	/**
	 * Releases the banner and the image cache and drops the dialog and context references; the
	 * native dialogs, returned dialog and quit dialog are left as they are.
	 */
	@Override
	public void onDestory() {
		if (mBannerView != null) {
			mBannerView.onDestory();
			mBannerView = null;
		}
		if (mImageloader != null) {
			mImageloader.clearCache();
			mImageloader = null;
		}
		if (mAppWallDialog != null) {
			mAppWallDialog = null;
		}
		mContext = null;

		if (mFloatIconDialog != null) {
			mFloatIconDialog = null;
		}

		if (mOverLayDialog != null) {
			mOverLayDialog = null;
		}

	}

	public SDKHelper(Context context) {
		super(context);
		// Initializes the analytics agent from the same context that every later Agent.onEvent
		// call in this helper relies on.
		Agent.init(context);
		mContext = context;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only dialogs that are currently showing get the new configuration; hidden or
		// never-created dialogs are skipped.
		if (mAppWallDialog != null && mAppWallDialog.isShowing()) {
			mAppWallDialog.onConfigurationChanged(newConfig);
		}
		if (mFloatIconDialog != null && mFloatIconDialog.isShowing()) {
			mFloatIconDialog.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Adds more to the stored display count of the frequency-cap row for this campaign and from
	 * tag, for example a count of 3 with more of 1 becomes 4. Nothing is inserted when no row
	 * matches, and a null context or ad returns at once.
	 */
	public static void updateFCShowMoreCounDB(String from, ApkAdEntity apkAd,
			int more, Context context) {
		if (context == null || apkAd == null) {
			return;
		}

		FrequenceCapOperator optor = new FrequenceCapOperator(context);
		// 转义单引号，避免 from 破坏 SQL 条件
		String safeFrom = from == null ? null : from.replace("'", "''");
		// With a null from, the string concatenation yields the literal text null inside the
		// quotes, so only a row whose from1 is that text can match.
		String selection = "campaignId="
				+ apkAd.getCampaignid() + " AND from1"
				+ "='" + safeFrom + "'";
		FrequenceCapEntity data = optor.query(selection, null);
		if (data != null) {
			long count = data.getDisplayCount() + more;
			data.setDisplayCount(count);
			optor.update(data, from);
		}
	}

	public void showBanner(BannerAdImageLayout bannerView) {
		showBanner(bannerView, null);
	}

	@Override
	public BannerAdImageLayout getBannerView(Activity activity, ViewGroup.LayoutParams para,
			int refreshTime) {
		Agent.onEvent("AD", "Get_Banner_View", "-", "1");
		BannerAdImageLayout view = new BannerAdImageLayout(activity);
		if (para != null) {
			view.setLayoutParams(para);
		}
		view.setRefreshTime(refreshTime);
		return view;
	}

	@Override
	public BannerAdImageLayout getBannerView(Activity activity, int refreshTime) {
		Agent.onEvent("AD", "Get_Banner_View", "-", "1");
		BannerAdImageLayout view = new BannerAdImageLayout(activity);
		view.setRefreshTime(refreshTime);
		return view;
	}

	public void showNativeFlyInAd(AdListener listener) {
		Agent.onEvent("AD", "Show_NativeFlyInAd", "-", "1");
		// The dialog is created once with the first listener; later calls only swap the listener,
		// so all calls share one dialog and its loaded content.
		if (mNativeAdDialog == null) {
			mNativeAdDialog = new NativeAdDialog(mContext, this, listener);
		} else {
			mNativeAdDialog.setAdListener(listener);
		}
		mNativeAdDialog.show();

	}

	public void showNativeOverLayAd(AdListener listener) {
		Agent.onEvent("AD", "Show_NativeOverLayAd", "-", "1");
		if (mNativeOverLayDialog == null) {
			mNativeOverLayDialog = new NativeOverLayDialog(mContext, this,
					listener);
		} else {
			mNativeOverLayDialog.setAdListener(listener);
		}
		mNativeOverLayDialog.show();

	}

	public boolean showFloatIconAd(AdListener adListener,
			boolean isNotifyDismiss, String from, String icon_name,
			Context context) {
		// A null context is the only case that returns false; after the first call the context
		// argument is not used to rebuild the dialog, only from, icon name and dismiss flag are
		// updated.
		if (context == null) {
			return false;
		}
		if (mFloatIconDialog == null) {
			mFloatIconDialog = new AppWallAdDialog(context, this,
					isNotifyDismiss, from, icon_name);
		} else {
			mFloatIconDialog.setFrom(from);
			mFloatIconDialog.setIconName(icon_name);
			mFloatIconDialog.setIsNotifyDismiss(isNotifyDismiss);
		}
		mFloatIconDialog.setAdListener(adListener);
		mFloatIconDialog.show();

		return true;
	}

	@Override
	public void showAppWall(AdListener adListener) {
		Agent.onEvent("AD", "Show_AppWall", "-", "1");
		PreloadPref preloadP = new PreloadPref(mContext);
		// Marks the app-wall preload state as "sure" plus the same suffix the other states use,
		// before the dialog is shown.
		preloadP.putAppWallState(PreloadPref.StateAdType.sure + "3.0.0");
		if (mAppWallDialog == null) {
			mAppWallDialog = new AppWallAdDialog(mContext, this, false,
					"3d_appwall", null);
		} else {
			mAppWallDialog.setFrom("3d_appwall");
			mAppWallDialog.setIsNotifyDismiss(false);
		}
		mAppWallDialog.setAdListener(adListener);
		mAppWallDialog.show();
	}

	@Override
	public void showBanner(BannerAdImageLayout bannerView, AdListener adl) {
		Agent.onEvent("AD", "Show_BannerAd", "-", "1");
		if (bannerView == null) {
			return;
		}
		// A null listener is not recorded in the map, but it is still passed to setAdListener,
		// which replaces any listener the banner had.
		if (adl != null) {
			mClickListenerMap.put(AdType.banner.toString(), adl);
		}
		bannerView.setAdListener(adl);
		bannerView.showAd();
		bannerView.setHelper(this);
		// Keeps only the most recent banner, so onDestory releases just that one.
		mBannerView = bannerView;

	}

	/**
	 * 弹出插屏窗口
	 */
	@Override
	public void showOverlayAd(AdListener listener) {
		Agent.onEvent("AD", "Show_OverlayAd", "-", "1");
		if (mOverLayDialog == null) {
			mOverLayDialog = new OverLayDialog(mContext, listener, this,
					"html_overlay");
		} else {
			// The listener is set both before and after show, so the reused dialog ends up with
			// the current listener either way.
			mOverLayDialog.setmAdListener(listener);
		}
		mOverLayDialog.show();

		mOverLayDialog.setmAdListener(listener);
		PreloadPref preloadP = new PreloadPref(mContext);
		if (preloadP.getOverlayState() == null
				|| !preloadP.getOverlayState().equals(PreloadPref.StateAdType.sure)) {
			// Recording the overlay state here lets later startups treat the overlay as used and
			// preload its dialog instead of fetching raw data.
			preloadP.putOverlayState(PreloadPref.StateAdType.sure);
		}
		if (listener != null) {
			mClickListenerMap.put(AdType.overlay.toString(), listener);
		}
	}

	/**
	 * 预加载
	 * 
	 * @param adType
	 *            请求类型
	 * @param from
	 *            from标识
	 * @param context
	 */
	protected void getData(final AdType adType, final String from,
			final Context context) {

		// Runs the HTTP request on the calling thread and blocks it; in this class it is called
		// only from loadDefaultAd's worker thread. It does nothing when no network is available.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			LogUtil.d("loading data", "is loading data");
			CacheAdManager cacheManager = new CacheAdManager();
			AdHttpTask adHttpTask = new AdHttpTask();
			AbsAdRequestParams requestParams = AbsAdRequestParams
					.getRequestParams(mContext, adType, from);
			requestParams.setWebView(true);
			// Skips the request when a cached ad already exists for this type and from tag.
			if (!cacheManager.hasCacheAd(adType, from, context)) {
				AdHttpTask.AdHttpResponse httpResponse = adHttpTask
						.request(requestParams);
				if (httpResponse != null) {
					AdResponse rsp = httpResponse.getAdResponse();
					if (rsp != null && rsp.getStatus() == 200) {
						// 覆盖之前的内容
						if (!cacheManager.hasCacheAd(adType, from, context)) {
							cacheManager.coverToCache(adType, from, rsp
									.getData().toString(), context);
						}
					}
				}
			}

		}
	}

	@Override
	public void loadDefaultAd() {
		// For each kind, a null state writes "not" and fetches raw data, a "sure" state marks the
		// dialog for building, and any other stored value does nothing. For example, on first
		// launch the quit state is null, so "not" plus the suffix is written and quit_overlay data
		// is fetched. After showQuitAds writes "sure" plus the suffix, the next launch sets
		// initQuit.
		new Thread(new Runnable() {
			// Flags are written on the worker thread and read only by the runnable posted at the
			// end of run, after all three checks.
			boolean initOverlay = false;
			boolean initBack = false;
			boolean initQuit = false;

			@Override
			public void run() {
				PreloadPref preloadP = new PreloadPref(mContext);
				// The overlay state is compared without the suffix that the returned and quit
				// states carry.
				String state = preloadP.getOverlayState();
				if (state == null) {
					preloadP.putOverlayState(PreloadPref.StateAdType.not);
					getData(AdType.overlay, "html_overlay", mContext);
				} else if (state.equals(PreloadPref.StateAdType.sure.toString())) {
					initOverlay = true;
				}

				if (mShowBackAd) {
					state = preloadP.getReturnedState();
					if (state == null) {
						preloadP.putReturnedState(PreloadPref.StateAdType.not
								+ "3.0.0");
						getData(AdType.full_screen, "back_fullscreen", mContext);
					} else if (state.equals(PreloadPref.StateAdType.sure.toString()
							+ "3.0.0")) {
						initBack = true;
					}
				}

				state = preloadP.getQuitState();
				if (state == null) {
					preloadP.putQuitState(PreloadPref.StateAdType.not
							+ "3.0.0");
					getData(AdType.overlay, "quit_overlay", mContext);
				} else if (state.equals(PreloadPref.StateAdType.sure.toString()
						+ "3.0.0")) {
					initQuit = true;
				}

				// The dialogs are created on the UI thread through mUiHandler, because the states
				// are read off it.
				mUiHandler.post(new Runnable() {

					@Override
					public void run() {
						if (initOverlay) {
							loadOverlayDatas();
						}
						if (initBack) {
							loadReturnedDatas();
						}
						if (initQuit) {
							loadQuitDatas();
						}
					}
				});

			}
		}).start();

	}

	private void loadQuitDatas() {
		// Always replaces any existing quit dialog with a fresh one and starts its preload.
		mQuitDialog = new QuitDialog(mContext, null, this);
		mQuitDialog.preloadAd();

	}

	/**
	 * Only constructs the returned dialog; unlike loadQuitDatas, it calls no preloadAd here.
	 */
	private void loadReturnedDatas() {
		mReturnedDialog = new ReturnedDialog(mContext, null, this,
				"back_fullscreen");
	}

	public void loadOverlayDatas() {
		loadOverlayDatas(null);
	}

	public void loadOverlayDatas(AdCallbackListener acl) {
		// An existing overlay dialog, for example one adopted by showOverlayAd(listener, dialog),
		// is reused rather than rebuilt.
		if (mOverLayDialog == null) {
			mOverLayDialog = new OverLayDialog(mContext, null, this,
					"html_overlay", true);
		}
		if (acl != null) {
			mOverLayDialog.setAdCallbackListener(acl);
		}
		Agent.onEvent("AD", "publiser_load_Overlay", "-", "1");
		mOverLayDialog.preloadAd();
	}

	public void loadFloatIconDatas(String iconName) {
		loadFloatIconDatas(iconName, null);
	}

	public void loadFloatIconDatas(String iconName, AdCallbackListener acl) {
		// The icon name is applied only when the dialog is first created; later calls keep the
		// first name.
		if (mFloatIconDialog == null) {
			mFloatIconDialog = new AppWallAdDialog(mContext, this, false,
					SDKUtils.FROM_FLOATING_ICON);
			mFloatIconDialog.setIconName(iconName);
		}
		if (acl != null) {
			mFloatIconDialog.setAdCallbackListener(acl);
		}
		mFloatIconDialog.preloadAd();
	}

	public void loadAppWallDatas(AdCallbackListener acl) {
		if (mAppWallDialog == null) {
			mAppWallDialog = new AppWallAdDialog(mContext, this, false,
					"3d_appwall");
		}
		if (acl != null) {
			mAppWallDialog.setAdCallbackListener(acl);
		}
		Agent.onEvent("AD", "publiser_load_AppWall", "-", "1");
		mAppWallDialog.preloadAd();
	}

	public void loadAppWallDatas() {
		loadAppWallDatas(null);
	}

	public void loadFullScreenDatas(FullScreenDialog fsd) {
		loadFullScreenDatas(fsd, null);
	}

	public void loadFullScreenDatas(FullScreenDialog fsd,
			AdCallbackListener acl) {
		// A null dialog is ignored entirely, and no load event is recorded for it.
		if (fsd != null) {
			if (acl != null) {
				fsd.setAdCallbackListener(acl);
			}
			Agent.onEvent("AD", "publiser_load_FullScreen", "-", "1");
			fsd.preloadAd();
		}
	}

	public void showOverlayAd(AdListener listener, OverLayDialog dialog) {
		// Adopts the caller's dialog only when it is not already showing; this does not show it,
		// and a showing dialog leaves all state unchanged.
		if (dialog != null && !dialog.isShowing()) {
			mOverLayDialog = dialog;
			mOverLayDialog.setmAdListener(listener);
			// Routes widget clicks in the adopted dialog to onClick and then to download.
			mOverLayDialog.setOnClickListener(this);
			PreloadPref preloadP = new PreloadPref(mContext);
			if (preloadP.getOverlayState() == null
					|| !preloadP.getOverlayState().equals(PreloadPref.StateAdType.sure)) {
				preloadP.putOverlayState(PreloadPref.StateAdType.sure);
			}
			if (listener != null) {
				mClickListenerMap.put(AdType.overlay.toString(), listener);
			}
		}

	}

	@Override
	public OverLayDialog getmOverLayDialog() {
		Agent.onEvent("AD", "Getm_OverLay_Dialog", "-", "1");
		return mOverLayDialog;
	}

	public void showWebViewDialog(WebViewDialog webViewDialog,
			AdListener listener) {
		if (webViewDialog != null) {
			// Wires click handling and the listener before show, so the first click is already
			// handled.
			webViewDialog.setOnClickListener(this);
			webViewDialog.setmAdListener(listener);
			webViewDialog.show();
		}
	}

	public void showWebViewDialog(WebViewDialog webViewDalog) {
		if (webViewDalog != null) {
			// Shows without touching listeners; the returned and quit dialogs go through this
			// path.
			webViewDalog.show();
		}

	}

	/**
	 * 弹出大图广告
	 */
	public void showAdView(final String from, final ApkAdEntity apkAd,
			final BaseAdWidget view, AdListener adl) {
		showAdView(from, apkAd, view, null, adl);
	}

	/**
	 * 弹出大图广告
	 */
	public void showAdView(final String from, final ApkAdEntity apkAd,
			final BaseAdWidget view, final ITracking iTracking,
			final AdListener adl) {
		// loadImage either returns a cached bitmap at once or returns null and reports later
		// through the callback, so both branches below fill the view the same way.
		if (apkAd == null || view == null) {
			return;
		}
		Context context = view.getContext();
		/** 图片url */
		String url = apkAd.getImgUrl();
		// The saved path decides the display mode: a path ending in .gif goes to setGif, and any
		// other path gets the bitmap.
		final String savePath = SDKUtils.getSavedIconPath(url);
		Bitmap cacheBitmap = mImageloader.loadImage(context, url, url, savePath,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						view.setEntity(apkAd);
						if (savePath != null) {
							// A path of four characters or fewer fails this check and takes the
							// gif branch.
							if (savePath.length() > 4
									&& !savePath.substring(savePath.length() - 4)
											.equals(".gif")) {
								view.setImageViewBitmap(imageBitmap);
							} else {
								view.setGif(savePath);
							}
						}
						// In the async path the ad counts as shown only when tracking is also
						// supplied, and onAdShow fires before tracking, which runs on a new thread
						// and only when mBackgroundHandler exists.
						if (iTracking != null && adl != null) {
							adl.onAdShow();
						}
						if (iTracking != null && mBackgroundHandler != null) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									iTracking.tracking(apkAd, from);
								}
							}).start();
						}
					}

					@Override
					public void imageLoadedFailed(String msg, String imageUrl) {
						// The failure event carries the campaign id, and the listener gets a
						// message entity saying the image failed to load.
						Agent.onEvent("AD", "Show_Ad_Failed", ""+apkAd.getCampaignid(), "1");
						MsgEntity msgEntity = new MsgEntity();
						msgEntity.setMsg("load img error");
						if (adl != null) {
							adl.onAdError(msgEntity);
						}
					}
				});

		if (cacheBitmap != null) {
			view.setEntity(apkAd);
			if (savePath != null) {
				if (!savePath.substring(savePath.length() - 4).equals(".gif")) {
					view.setImageViewBitmap(cacheBitmap);
				} else {
					view.setGif(savePath);
				}
			}

			// In the cached path, tracking runs synchronously on the calling thread before
			// onAdShow.
			if (iTracking != null) {
				iTracking.tracking(apkAd, from);
				if (adl != null) {
					adl.onAdShow();
				}
			}
		}
	}

	/**
	 * Returns true only when a background download attempt was launched. It returns false for a
	 * null entity, an installed app, a click within three seconds of the last one, a finished file
	 * that gets installed, or a download already running.
	 */
	public boolean download(final ApkAdEntity entity,
			IProgressListener listener, IDownloadType downloadType,
			Context context) {
		return download(entity, listener, downloadType, context, null);
	}

	/**
	 * @param entity
	 *            广告信息
	 * @param listener
	 *            下载监听器
	 * @param downloadType
	 *            下载结果回调
	 * @param context
	 *            上下文
	 * @param view
	 *            广告view
	 * @return 是否开始下载
	 */

	public boolean download(final ApkAdEntity entity,
			IProgressListener listener, IDownloadType downloadType,
			Context context, BannerAdImageLayout view) {
		if (entity == null) {
			return false;
		}
		Agent.onEvent("AD", "Ad_Clicked", "" + entity.getCampaignid(), "1");

		// The installed-app check comes first, so a click on an installed app opens it without
		// touching the debounce time.
		if (CoreDownloadHelp.checkAppExistSimple(context, entity.getPackageName())) {
			SDKUtils.openApp(context, entity.getPackageName());
			if (downloadType != null) {
				downloadType.onUnlocalDownload();
			}
			return false;
		}

		boolean isInstallDown = false; // 下载安装标识
		DownloadFile df = null;
		String url = entity.getDownloadUrl();
		if (url != null) {
			if (mPreClickTime.containsKey(url)) {
				long time = mPreClickTime.get(url);

				// For example, a click at time 10000 followed by one at 12500 is rejected because
				// the gap is under 3000, while one at 13000 passes. Only a click that passes
				// updates the stored time.
				if (System.currentTimeMillis() - time < 3000) {
					if (downloadType != null) {
						downloadType.onUnlocalDownload();
					}
					return false;
				}
			}
			LogUtil.d("on Click", System.currentTimeMillis() + "");
			mPreClickTime.put(url, System.currentTimeMillis());
		}
		if (context != null) {
			df = new DownloadOperator(context).query(DownloadHelper
					.getDownloadKey(entity));
		}

		// A finished record counts only if its file still exists on disk; otherwise the entry is
		// downloaded again.
		if (df != null && df.getState() == DownloadFile.STATE_FINISHED) {// 已下载条目
			isInstallDown = FileUtil.isFileExist(df.getFilePath());
		}

		if (isInstallDown) {
			String path = df.getFilePath();
			if (downloadType != null) {
				downloadType.onUnlocalDownload();
			}
			// 直接安装
			PackageUtil.installNormal(context, path);
			return false;
		} else {

			// 判断该项目是否已经在下载，下载以后就不做重复下载的尝试
			if (DownloadServiceUtil.isDownloading(DownloadHelper.getDownloadKey(entity))) {
				return false;
			}

			// The banner's timer stops while the download is prepared and is restarted only if the
			// download fails to start.
			if (entity instanceof BannerAdEntity && view != null) {
				view.cancelSchemBannerTimer();
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The campaign id marks that a redirect check is in progress and is removed as
					// soon as resolution ends. A concurrent click for the same campaign does
					// nothing, and no callback is made in that case.
					if (!Constant.downloadList.contains(entity.getCampaignid())) {
						Constant.downloadList.add(entity.getCampaignid());
						// 下载前先进行302判断，并且将最新的地址给到entity，在进行下载
						UrlCheckResponser urlCheckResponser = getDownloadUrl(entity,
								context);
						Constant.downloadList.remove(entity.getCampaignid());
						if (urlCheckResponser != null) {
							// The resolved address is written back into the entity before
							// startDownload reads it.
							entity.setDownloadUrl(urlCheckResponser.getUrl());
							boolean downloadStarted = DownloadHelper.startDownload(context, entity,
									listener, urlCheckResponser);
							if (!downloadStarted) {
								if (view != null) {
									view.schemBannerTimer();
								}
								if (downloadType != null) {
									downloadType.onUnlocalDownload();
								}
							} else {
								if (downloadType != null) {
									downloadType.onLocalDownload();
								}
							}
						}
					}
				}
			}).start();
			return true;
		}
	}/**
	 * 获取当前广告的最新的下载地址
	 * 
	 * @param entity
	 * @param context
	 * @return
	 */
	private static UrlCheckResponser getDownloadUrl(ApkAdEntity entity,
			Context context) {
		// Follows at most 10 HEAD requests, with automatic redirects turned off. It returns null
		// only when the entity or its download URL is null; otherwise the result holds the last
		// address reached, and an exception keeps that address.
		UrlCheckResponser urlCheckResponser = null;
		if (entity != null && entity.getDownloadUrl() != null) {
			String url = entity.getDownloadUrl();
			urlCheckResponser = new UrlCheckResponser();

			urlCheckResponser.setUrl(url);

			final String playStoreUrl = "https://play.google.com/store";

			try {
				Agent.onTimerEventStart("AD", "Ad_302jump_duration","" + entity.getCampaignid());
				for (int i = 0; i < 10; i++) {
					URL serverUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) serverUrl
							.openConnection();
					conn.setConnectTimeout(1000 * 15);
					conn.setReadTimeout(1000 * 15);
					conn.setRequestMethod("HEAD");
					conn.setInstanceFollowRedirects(false);
					conn.connect();
					int responseCode = conn.getResponseCode();

					// 判断是否是302跳转 以及url的格式是否是http://
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					// Only a 301 or 302 whose Location is longer than seven characters, does not
					// start with the market scheme and does not start with the Play Store prefix
					// is followed, and each one adds one to the redirect count.
					if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
							&& !TextUtils.isEmpty(location)
							&& location.length() > 7
							&& !location.substring(0, 8).equals("market:/")
							&& (location.length() <= playStoreUrl.length() || !location
									.substring(0, playStoreUrl.length()).equals(
											playStoreUrl))) {
						// 获得新的跳转地址，对应当前地址
						url = location;
						// 填写新的url进responser
						urlCheckResponser.setUrl(location);
						// 跳转次数+1
						urlCheckResponser.setRedirectTimes(urlCheckResponser
								.getRedirectTimes() + 1);

					} else {
						// Any other response ends the loop. Its content type is recorded, and a
						// Location on a non-200 response becomes the final address. For example, A
						// redirects to B (count 1), then B redirects to a market link, so the URL
						// becomes that link and the count stays 1.
						String contentType = conn.getContentType();
						
						// 设置contenttype
						urlCheckResponser.setContentType(contentType);
						// 如果location存在，并且状态码不是200，则以location作为最终地址
						if (location != null && responseCode != HttpURLConnection.HTTP_OK) {
							urlCheckResponser.setUrl(location);
						}

						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Ending the timer in finally closes it even when a request throws.
				Agent.onTimerEventEnd("AD", "Ad_302jump_duration", "" + entity.getCampaignid());
			}
		}
		return urlCheckResponser;
	}

	@Override
	public void onClick(View v) {
		// Only ad widgets are handled; the widget itself serves as the download-result callback,
		// and prepareDownload runs only when download actually launched.
		if (v instanceof BaseAdWidget) {
			BaseAdWidget adWidget = (BaseAdWidget) v;
			ApkAdEntity entity = adWidget.getEntity();
			if(DebugParam.TEST) {
				entity.setDownloadUrl("http://dlsw.baidu.com/sw-search-sp/soft/2b/12883/QQPinyin_Setup_4.6.2063.400_web.1411097269.exe");
			}
			if (entity != null) {
				/** 启动下载服务 */
				if (download(entity, adWidget.getListener(), adWidget, v.getContext())) {
					adWidget.prepareDownload();
				}
			}

		}
	}

	/**
	 * Five minutes in milliseconds, which is 300000.
	 */
	private final static long SHOW_PAUSE_LIMIT_TIME = 5 * 60 * 1000;

	private long mPauseTime = Long.MAX_VALUE;
	/**
	 * Counts quit requests; its parity picks between showing the quit ad and passing the back
	 * press on.
	 */
	private int mQuitCount = 0;
	private ReturnedDialog mReturnedDialog;
	private QuitDialog mQuitDialog;

	/**
	 * onpause的时候记录时间，mPauseTime初始化为MAX_VALUE，所以未经过onpause前不会弹出返回广告，
	 * 记录的时间用于判断是否超过5分钟
	 */
	public void onPause() {
		mPauseTime = System.currentTimeMillis();
	}

	public void showReturnAds() {
		PreloadPref preloadP = new PreloadPref(mContext);
		// The "sure" state is written even when the ad is not shown because too little time has
		// passed.
		preloadP.putReturnedState(PreloadPref.StateAdType.sure + "3.0.0");

		// With a pause at 0, a call at 299000 shows nothing and a call at 301000 shows the ad.
		// mPauseTime is not reset, so later calls compare against the same pause.
		if (System.currentTimeMillis() - mPauseTime > SHOW_PAUSE_LIMIT_TIME) {
			Agent.onEvent("AD", "Show_ReturnAd", "-", "1");
			if (mReturnedDialog == null) {
				mReturnedDialog = new ReturnedDialog(mContext, null, this,
						"back_fullscreen");
			}
			showWebViewDialog(mReturnedDialog);
		}

	}

	public void showBackAd(boolean flag) {
		// Only takes effect if set before loadDefaultAd runs its worker thread.
		mShowBackAd = flag;
	}

	public void showSplashAd(int iconResId, String name) {
		Agent.onEvent("AD", "Show_SplashAd", "-", "1");
		// A new splash dialog is built on every call; it is not cached like the other kinds.
		SplashDialog splashDialog = new SplashDialog(mContext, this,
				name, iconResId);
		splashDialog.show();
	}

	public void showQuitAds() {
		mQuitCount++;

		// Odd calls (1st, 3rd) show the quit ad and even calls forward the back press. When the
		// context is not an Activity, every call shows the ad.
		if (mQuitCount % 2 == 0 && mContext instanceof Activity) {
			((Activity) mContext).onBackPressed();
		} else {
			Agent.onEvent("AD", "Show_QuitAd", "-", "1");
			if (mQuitDialog == null) {
				mQuitDialog = new QuitDialog(mContext, null, this);
			}
			showWebViewDialog(mQuitDialog);

			PreloadPref preloadP = new PreloadPref(mContext);
			// Writing "sure" plus the suffix makes the next loadDefaultAd preload the quit dialog
			// instead of fetching raw data.
			preloadP.putQuitState(PreloadPref.StateAdType.sure + "3.0.0");
		}

	}

	@Override
	public AppWallAdDialog getAppWallDialog() {
		return mAppWallDialog;
	}

	@Override
	public void showFullScreenAdActivity(
			WebViewDialog dialog, AdListener adListener) {
		// Goes through the listener-wiring overload, so clicks in the full-screen dialog reach
		// onClick.
		showWebViewDialog(dialog, adListener);
		
	}

}
