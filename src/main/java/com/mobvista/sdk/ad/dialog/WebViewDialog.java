/*
 * Shows a full-screen ad dialog that holds either an HTML ad in a web view or a native fallback
 * layer, picked by isShowWebViewAd(). init() builds the view tree once, and on later calls
 * switches which layer is visible. Ad JSON passes through parserHttpAd: on a live request the
 * first entity is loaded into the web view on the UI handler. On preload, preloadUrl fetches the
 * HTML and each image named by an `<img src="` tag, then marks the cache ready unless mCancelHtml
 * was set. Web view callbacks forward clicks, page loads and errors to the AdListener, and
 * subclasses supply image preloading and the native fallback.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.http.AbstractRequestPackage;
import com.framework.http.IDownloadListener;
import com.mobvista.framework.agent.Agent;
import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.FileUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.cache.CacheAdManager;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.webview.AdWebView;
import com.mobvista.sdk.ad.webview.AdWebViewLayout;
import com.mobvista.sdk.ad.webview.IWebViewListener;
import com.mobvista.sdk.utils.SDKEntityParserUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subclasses must implement preloadImgBeforLoadHtml and loadNativeImage. The fields below are
 * shared by init(), the parser and the web view callbacks.
 */
public abstract class WebViewDialog extends AbsSizeDialog implements IWebViewListener{

	/**
	 * html里面调用animation()开始做动画
	 */
	private String START_METHOD = "javascript:animation()"; 
	/**
	 * The close button is attached to the root only in the web-view branch of init(). It is
	 * re-added last so that it draws above the inflated web view layout.
	 */
	protected ImageView closeButton;
	protected RelativeLayout mRootView;
	/**
	 * The same path is used for inflating and for R.getViewID, so both must name the same layout.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_webview_dialog.xml";
	protected AdWebViewLayout mAdWebViewLayout;
	protected FrameLayout mNativeLayout;
	protected View mWebViewAdXmlLayout;
	/**
	 * Guards the one-time build in init(), since init() may run again to switch between web view
	 * and native modes.
	 */
	private boolean isInitedWebViewDialog;
	/**
	 * init() overwrites this with mHelper when it first builds the web view layer, replacing any
	 * listener set earlier through setOnClickListener.
	 */
	protected View.OnClickListener mOnClickListener;

	/**
	 * The other constructors delegate here, using "2d_fullscreen" as the default origin and taking
	 * the helper from SDKManager where one is given.
	 */
	public WebViewDialog(Context context, SDKHelper helper, String from) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar, from,helper);
		mHelper = helper;
	}
	public WebViewDialog(Context context, SDKManager sdkManager) {
		this(context, sdkManager, "2d_fullscreen");
	}

	public WebViewDialog(Context context, SDKManager sdkManager, String from) {
		this(context, sdkManager.getHelper(), from);
	}

	public WebViewDialog(Context context, SDKHelper helper) {
		this(context, helper, "2d_fullscreen");
	}

	protected void init() {
		if (!isInitedWebViewDialog) {
			mRootView = new RelativeLayout(mContext);
			setContentView(mRootView);
			// The params are read after setContentView because that call is what gives the root
			// view its layout params.
			mRootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRootView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			isInitedWebViewDialog = true;
			// 创建原生页面
			mNativeLayout = new FrameLayout(mContext);

			mNativeLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// ARGB with alpha 0x88, so the backdrop is half-transparent black; tapping it
			// dismisses the dialog.
			mNativeLayout.setBackgroundColor(0x88000000);
			mNativeLayout.setClickable(true);
			mNativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mRootView.addView(mNativeLayout);
			closeButton = new ImageView(mContext);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			closeButton.setImageBitmap(ImageUtil.decodeFileLikeResource(this,mContext, "/mvsdk/res/drawable/mobvista_close_black.png"));
			/**
			 * 设置关闭按钮大小以及在父布局中的位置
			 */
			RelativeLayout.LayoutParams closeButtonParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeButton.setLayoutParams(closeButtonParams);
		}
		// There are three cases. If no web view layout exists yet and one is wanted, it is
		// inflated once and attached. If it already exists, it is shown and the native layer is
		// hidden. In native mode, the native layer is shown and the web view is hidden.
		if (mAdWebViewLayout == null && isShowWebViewAd()) {
			// 创建Webview页面
			if (mWebViewAdXmlLayout == null) {
				mWebViewAdXmlLayout = new RemoteLayoutInflater(mContext).inflate(LAYOUT_XML, null);
			}
			mRootView.addView(mWebViewAdXmlLayout);
			mAdWebViewLayout = (AdWebViewLayout) mWebViewAdXmlLayout.findViewById(R.getViewID(LAYOUT_XML, "mobvista_webview"));
			mAdWebViewLayout.setIWebViewOnClickListener(this);
			// The dialog acts as both the web view's click listener and its download-type handler.
			mAdWebViewLayout.addIDownloadType(this);
			mOnClickListener = mHelper;
			// close button should be put the last, to avoid to be covered
			mRootView.removeView(closeButton);
			mRootView.addView(closeButton);
		} else if (isShowWebViewAd()) {
			if (mWebViewAdXmlLayout != null&&mWebViewAdXmlLayout.getVisibility()==View.GONE) {
				mWebViewAdXmlLayout.setVisibility(View.VISIBLE);
			}
			if (mNativeLayout != null)
				mNativeLayout.setVisibility(View.GONE);
		} else if (!isShowWebViewAd()) {
			if (mNativeLayout != null&&mNativeLayout.getVisibility()==View.GONE)
				mNativeLayout.setVisibility(View.VISIBLE);
			if (mWebViewAdXmlLayout != null) {
				mWebViewAdXmlLayout.setVisibility(View.GONE);
			}
		}

	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	/**
	 * Recomputes the size after rotation so the dialog keeps filling the new screen shape.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		setSizeAndPosition();
	}

	@Override
	public void show() {
		// The loading indicator is cleared and the size is applied only after super.show(), once
		// the window exists.
		super.show();
		hideLoading();
		setSizeAndPosition();
	}

	protected void setSizeAndPosition() {
		setSizeAndPosition(1.0, 1.0);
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
		if (mAdListener != null) {
			mAdListener.onNoAd();
		}
	}

	@Override
	protected boolean getAdSuccess(RequestAdResultEntity entity) {
		return false;
	}

	public void hideLoading() {
		if (mAdWebViewLayout != null) {
			mAdWebViewLayout.closePrepareDownload();
		}
	}

	private void showLoading() {
		if (mAdWebViewLayout != null) {
			mAdWebViewLayout.prepareDownload();
		}
	}

	/**
	 * Starts the page's animation by running javascript:animation() in the web view. The helper's
	 * web view counter grows only after onPageFinished has set mShowWebview.
	 */
	@Override
	public void alwaysShowDialog() {
		super.alwaysShowDialog();
		if (mAdWebViewLayout != null) {
			mAdWebViewLayout.showAnimation(START_METHOD);
			if (mHelper != null && mShowWebview) {
				// no need for AdImageDialog
				mHelper.mWebViewCount++;
			}
		}
		LogUtil.d("first", getClass().getName() + " to start animation() WebViewDialog"); 
	}

	@Override
	protected AdType getAdType() {
		return AdType.full_screen;
	}

	/**
	 * Tags the request with this dialog's origin and marks it as a web view request.
	 */
	@Override
	protected void addExtraHttpParams(AbsAdRequestParams params) {
		if (params != null) {
			params.setFrom(mFrom);
			params.setWebView(true);
		}
	}

	@Override
	protected boolean isSavedData() {
		return isSavedRes();
	}

	/**
	 * Returns true whenever the JSON parsed, even when the list is empty. False comes only from
	 * null input or a JSONException. Only the first entity is displayed, and it is cast to
	 * WebViewAdEntity.
	 */
	@Override
	protected boolean parserHttpAd(JSONArray data, RequestAdResultEntity entity, boolean preload) {
		boolean isParserSuccess = false;
		if (data != null && entity != null) {
			try {
				ArrayList<ApkAdEntity> list = SDKEntityParserUtil.instanceWebViewEntityAdEntityFromJsonObj(data, mFrom, getContext());
				entity.setEntityList(list);
				if (list != null && list.size() > 0) {
					final WebViewAdEntity webViewAdEntity = (WebViewAdEntity) list.get(0);
					if (!preload) {
						if (this.isShowWebViewAd() && mAdWebViewLayout != null) {
							mAdWebViewLayout.setEntityList(list);
							mAdWebViewLayout.setEntity(webViewAdEntity);
							// The load is posted to the UI handler so the web view is driven from
							// that thread.
							mUiHandler.post(new Runnable() {

								@Override
								public void run() {
									loadUrl(webViewAdEntity, preload);
								}
							});
						} else {
							loadNativeImage(webViewAdEntity);
						}
					} else {
						//简单判断url不为null，不再判断cachedata中是否存在文件
						if (webViewAdEntity != null && webViewAdEntity.getHtmlUrl() != null) {
							// preload img
							preloadImgBeforLoadHtml(list);
							
							// In preload, onReceiveAd is posted before the HTML is fetched.
							// preloadUrl may still post onFailedToReceiveAd afterwards.
							mIsRequestingData =false;
							if (mUiHandler != null) {
								mUiHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mAdCallbackListener != null) {
											mAdCallbackListener.onReceiveAd();
										}
									}
								});
							}
							preloadUrl(webViewAdEntity);
						}
					}
				}
				isParserSuccess =true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isParserSuccess ;
	}

	/**
	 * preload image before load html
	 */
	abstract void preloadImgBeforLoadHtml(ArrayList<ApkAdEntity> list);
	abstract void loadNativeImage(WebViewAdEntity webViewAdEntity);
	/**
	 * Callers check mAdWebViewLayout for null before calling this.
	 */
	protected void loadUrl(WebViewAdEntity webViewAdEntity, boolean preload) {
		mAdWebViewLayout.loadUrl(webViewAdEntity, preload);
		LogUtil.d("first", getClass().getName() + " loadUrl");
	}

	/**
	 * Returns true once the HTML file was fetched, even if image loading was cancelled. Any other
	 * outcome, including an exception, posts onFailedToReceiveAd.
	 */
	public boolean preloadUrl(WebViewAdEntity webViewAdEntity) {
		try {
			if (webViewAdEntity != null && webViewAdEntity.getHtmlUrl() != null) {
				String url= webViewAdEntity.getHtmlUrl();
				if (loadImg(url)) {
					// parser html file result
					String resDirectory = webViewAdEntity.getHtmlUrl().substring(0, webViewAdEntity.getHtmlUrl().lastIndexOf("/") + 1);
					String path = getSavePathFromUrl(url);
					BufferedReader reader = new BufferedReader(new InputStreamReader(FileUtil.readFileInputStream(path)));
					String line = null;
					String imgSrcPrefix = "<img src=\"";
					ArrayList<String> imageUrls = new ArrayList<String>();
					// Each line may hold several img tags. The inner loop cuts past every src
					// attribute, keeps the text up to the closing quote, then skips past the tag's
					// '>' when it is on this line. Both loops stop as soon as mCancelHtml is set.
					while (!mCancelHtml && (line = reader.readLine()) != null) {
						while (line != null && line.contains(imgSrcPrefix) && !mCancelHtml) {
							// has more img in one line
							line = line.substring(line.indexOf(imgSrcPrefix) + imgSrcPrefix.length());
							String imageUrl = line.substring(0, line.indexOf("\""));
							line = line.substring(line.indexOf(">") + 1);
							// parse to absolute url
							try {
								URL resDir = new URL(resDirectory);
								URL absoluteUrl = new URL(resDir, imageUrl);
								imageUrl = absoluteUrl.toURI().toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// add temp
							imageUrls.add(imageUrl);
						}
					}
					reader.close();
					
					// Images are fetched one by one, and a failed image does not stop the rest.
					for (String imageUrl : imageUrls) {
						loadImg(imageUrl);
						if (mCancelHtml) {
							break;
						}
					}
					// The cache is marked ready only if the preload was not cancelled.
					if (!mCancelHtml) {
						CacheAdManager cacheAdManager = new CacheAdManager();
						cacheAdManager.updateAdToCache(getAdType(), mFrom, true, getContext());
						LogUtil.d("webview native", getClass().getName() + ":res ready");
					}
				
					Agent.onEvent("AD", "webview",getClass().getName() + ":reload files succeed", webViewAdEntity.getHtmlUrl());
					// Clearing the flag here lets the next preload run. An exception skips this
					// reset.
					mCancelHtml = false;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Agent.onEvent("AD", "Preload_Ad_Img_Failed", "" + webViewAdEntity.getCampaignid(), "1");
		}

		if (mUiHandler != null) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAdCallbackListener != null) {
						mAdCallbackListener.onFailedToReceiveAd();
					}
				}
			});
		}
		return false;
	}

	/**
	 * create savePath
	 */
	public static String createSavePath(String url) {
		if (url == null) {
			return null;
		}
		String path = SDCardUtil.HTML_FOLDER + url;
		try {
			String base = new File(SDCardUtil.HTML_FOLDER).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.equals(base) && !target.startsWith(basePrefix)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	@Override
	public void clearData() {
		if (mAdWebViewLayout != null)
			mAdWebViewLayout.clearData();
	}

	@Override
	public boolean loadAd() {
		boolean load = super.loadAd();
		LogUtil.d("first", getClass().getName() + "loadAd12");
		return load;
	}


	@Override
	public boolean loadNewAd() {
		return super.loadNewAd();
	}

	@Override
	public void dismiss() {
		// The web view layout is cleared and then destroyed after the window closes, so a later
		// init() reuses the same layout object.
		super.dismiss();
		clearData();
		if (mAdWebViewLayout != null) {
			mAdWebViewLayout.onDestory();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	@Override
	public void onWebViewClick() {
		if (mAdListener != null) {
			mAdListener.onAdClick();
		}
		if (mOnClickListener != null && mAdWebViewLayout != null) {
			mOnClickListener.onClick(mAdWebViewLayout);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// "about:blank" loads are ignored. Otherwise the cache is marked ready and the spinner is
		// hidden. Tracking fires only for saved data on a first (non-reload) load.
		if (!url.equals("about:blank") && mAdWebViewLayout != null) {
			LogUtil.d("first", getClass().getName() + " resource finished");
			CacheAdManager cacheAdManager = new CacheAdManager();
			cacheAdManager.updateAdToCache(getAdType(), mFrom, true, getContext());
			hideLoading();
			AdWebView adWebView = (AdWebView) view;
			
			if (isSavedData() && adWebView != null && !adWebView.isReload()) {
				
				LogUtil.d("first", getClass().getName() + "showWebView()");
				tracking((WebViewAdEntity) mAdWebViewLayout.getEntity(), mFrom);
				mShowWebview = true;
			}
			LogUtil.d("showAnimation", getClass().getName() + "isshow");
			Agent.onEvent("AD", "webview",getClass().getName() + ":show webview", url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
		// Failure is reported through getAdFailed on the UI handler, which calls onNoAd.
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				getAdFailed();
			}
		});
		Agent.onEvent("AD", "webview",getClass().getName() + ":load files failed", failingUrl);
	}

	@Override
	protected void showNativeAd() {
		this.loadAd();
	}

	/**
	 * Writes downloaded chunks straight to savePath. The file and its parent folders are created
	 * on the first chunk. Any write failure sets isError, which the caller can poll.
	 */
	static class HTMLDownloadListener implements IDownloadListener {
		private String savePath;
		private FileOutputStream fos;
		private boolean isError;

		HTMLDownloadListener(String path) {
			this.savePath = path;
		}

		@Override
		public void onProgressChanged(byte[] data, int offset, int count, int current) {
			try {
				if (fos == null) {
					File file = new File(savePath);
					if (!file.exists()) {
						File parentFile = file.getParentFile();
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
				}
				fos.write(data, offset, count);
			} catch (Exception e) {
				isError = true;
				e.printStackTrace();
			}
		}

		boolean isError() {
			return isError;
		}
	}

	/**
	 * A bare GET-style request package: it sends no query parameters and no POST body, only the
	 * given URL.
	 */
	static class HTMLRequestPackage extends AbstractRequestPackage {
		private String reqUrl;

		public HTMLRequestPackage(String url) {
			reqUrl = url;
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return reqUrl;
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

}
