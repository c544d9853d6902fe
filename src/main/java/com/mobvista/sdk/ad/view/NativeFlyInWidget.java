/*
 * Shows a native ad that flies in: the ad image widget slides down from one own height above while
 * the content panel slides up from one own height below, then the icon scales up and the name,
 * stars, description and store badge fade and rise in one after another. The constructor inflates
 * a remote layout, rescales the icon and badge against a 720x1280 design drawn at 2x density,
 * builds every animation once and hides all parts through resetAd. displayAd fills text and cached
 * images from mEntity, sizes the ad image to its bitmap's aspect ratio, hands the widget to
 * mSdkHelper and starts both container animations after 300 ms. The end of the ad widget's slide
 * starts the child animations 100 ms later.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.utils.SDKUtils;

import java.io.File;

/**
 * 飞入式原生广告展示效果
 */
public class NativeFlyInWidget extends BaseAdWidget implements INativeAdWidget {
	
	public static final int IMAGE_DEFAULT_WIDTH = 300;//图片宽度，默认宽度
	
	public static final int IMAGE_DEFAULT_HEIGHT = 250;//图片高度，默认高度
	
	/**
	 * Used both to inflate the layout and as the key for every R.getViewID lookup, so changing it
	 * changes both.
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_flyin_widget.xml";
	
	private SDKHelper mSdkHelper;
	
	private ITracking mTracking;
	
	private AdListener mAdListener;
	
	private String mFrom;
	
	private OverLayAdWidget mAdWidgetApp;
	
	private RelativeLayout mRlytContent;
	
	private ImageView mIvAppIcon;//icon
	
	private TextView mTvAppName;//app name
	
	private LinearLayout mLlytStar;//star
	
	/**
	 * Cleared in initView on small screens; resetAd and the delayed child-animation runner both
	 * check it so a hidden description stays GONE instead of being made visible again.
	 */
	private boolean mIsShowAppDetail = true;//是否显示app详情
	
	private TextView mTvAppDetail;//app description
	
	private ImageView mIvGooglePlay;//google play image
	
	/**
	 * The animation objects are built once in initAnimationSet and reused on every displayAd call.
	 */
	private TranslateAnimation mAnimAdWidget;
	private TranslateAnimation mAnimContent;
	private ScaleAnimation mAnimAppIcon;
	
	private AnimationSet mAnimAppName;
	private AnimationSet mAnimStar;
	private AnimationSet mAnimAppDetail;
	private AnimationSet mAnimGooglePlay;
	
	Context mContext;
	
	public NativeFlyInWidget(Context context, SDKHelper sdkHelper, ITracking iTracking, AdListener adListener, String from) {
		super(context);
		mContext = context;
		mSdkHelper = sdkHelper;
		mTracking = iTracking;
		mAdListener = adListener;
		mFrom = from;
		// mContext must be assigned before this call, because initView inflates with it and reads
		// display metrics from it.
		initView();
	}
	
	private void initView() {
		View view = new RemoteLayoutInflater(mContext).inflate(LAYOUT_XML, null);
		// Index 0 makes the inflated layout the first child of mRootView, so it draws beneath any
		// later children.
		mRootView.addView(view, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		mAdWidgetApp = (OverLayAdWidget) this.findViewById(R.getViewID(LAYOUT_XML, "ad_widget_app"));
		mAdWidgetApp.setShowDownloadProcess(false);//不显示下载进度
		mAdWidgetApp.setIsSpreadView(false);
		
		// Stretching the inner image view to fill mAdWidgetApp lets the size set in
		// adjustAdWidgetSize decide the image size.
		ViewGroup.LayoutParams lp = mAdWidgetApp.getImageView().getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		mRlytContent = (RelativeLayout) this.findViewById(R.getViewID(LAYOUT_XML, "rlyt_content"));
		
		mIvAppIcon = (ImageView) this.findViewById(R.getViewID(LAYOUT_XML, "iv_app_icon"));
		mTvAppName = (TextView) this.findViewById(R.getViewID(LAYOUT_XML, "tv_app_name"));
		mLlytStar = (LinearLayout) this.findViewById(R.getViewID(LAYOUT_XML, "llyt_star"));
		mTvAppDetail = (TextView) this.findViewById(R.getViewID(LAYOUT_XML, "tv_app_detail"));
		mIvGooglePlay = (ImageView) this.findViewById(R.getViewID(LAYOUT_XML, "iv_google_pay"));
		
		//create background
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xff242424);
		int radius = 15;
		// Eight values give the x and y radius for each of the four corners; the 15 is raw pixels
		// and is not scaled for density.
		float[] radiusArray = new float[8];
		for (int i = 0; i < radiusArray.length; i++) {
			radiusArray[i] = radius;
		}
		gd.setCornerRadii(radiusArray);
		mIvGooglePlay.setBackgroundDrawable(gd);
		
		//calculate if show app detail
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		// For example, a 240x400 screen fails the width check, so the description is hidden and
		// never animated.
		if (displayMetrics.widthPixels < 320 || displayMetrics.heightPixels < 320) {//屏幕宽或高小于320像素时，不显示应用描述
			mIsShowAppDetail = false;
			mTvAppDetail.setVisibility(View.GONE);
		}
		
		//adjust View size
		adjustAppIconSize();//调整appIcon Size
		adjustGooglePlaySize();//调整GooglePlay Size
		
		//create animation
		initAnimationSet();
		
		//init visibility
		resetAd();
	}
	
	private void initAnimationSet() {
		// Y runs from -1 to 0 of the widget's own height, so it enters from above its final spot
		// in 200 ms.
		mAnimAdWidget = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mAnimAdWidget.setDuration(200);
		mAnimAdWidget.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mAdWidgetApp.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The 100 ms pause after the slide ends separates the container entrance from the
				// staggered child entrance.
				mUiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mIvAppIcon.startAnimation(mAnimAppIcon);
						mTvAppName.startAnimation(mAnimAppName);
						mLlytStar.startAnimation(mAnimStar);
						if (mIsShowAppDetail) mTvAppDetail.startAnimation(mAnimAppDetail);
						mIvGooglePlay.startAnimation(mAnimGooglePlay);
					}
				}, 100);
			}
		});
		
		// Y runs from +1 to 0 of the panel's own height, so it rises into place from below.
		mAnimContent = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mAnimContent.setDuration(200);
		mAnimContent.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mRlytContent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// Scales from 80% to full size around the icon's centre over 300 ms.
		mAnimAppIcon = new ScaleAnimation(0.8f, 1, 0.8f, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimAppIcon.setDuration(300);
		mAnimAppIcon.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIvAppIcon.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// Passing false lets each child animation keep its own interpolator.
		mAnimAppName = new AnimationSet(false);
		mAnimStar = new AnimationSet(false);
		mAnimAppDetail = new AnimationSet(false);
		mAnimGooglePlay = new AnimationSet(false);
		
		// Offsets are 200, 300, 400 and 500 ms; with 300 ms each, the name finishes at 500 ms and
		// the badge at 800 ms after the children start.
		int baseStartOffset = 200;
		createAnimForChildOfContent(mAnimAppName, baseStartOffset, mTvAppName);
		createAnimForChildOfContent(mAnimStar, baseStartOffset + 100, mLlytStar);
		createAnimForChildOfContent(mAnimAppDetail, baseStartOffset + 200, mTvAppDetail);
		createAnimForChildOfContent(mAnimGooglePlay, baseStartOffset + 300, mIvGooglePlay);
	}
	
	/**
	 * The alpha and translate parts share one offset and duration, and the translate's start
	 * callback sets the view VISIBLE, since resetAd leaves it INVISIBLE.
	 */
	private void createAnimForChildOfContent(AnimationSet set, int startOfset, final View view) {
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setStartOffset(startOfset);
		alphaAnim.setDuration(300);
		
		TranslateAnimation tranAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		tranAnim.setStartOffset(startOfset);
		tranAnim.setDuration(300);
		tranAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		set.addAnimation(alphaAnim);
		set.addAnimation(tranAnim);
	}
	
	@Override
	public void displayAd() {
		// With a null mEntity no content is set, but the entrance animations still run after 300
		// ms.
		if (mEntity != null) {
			mTvAppName.setText(mEntity.getApp_name());
			mTvAppDetail.setText(mEntity.getAppDesc());
			
			//display icon image
			mTvAppDetail.setLines(3);
			if (mEntity.getIconUrl() != null && mEntity.getIconUrl().length() != 0) {
				// Only reads the already cached file; Drawable.createFromPath gives null if the
				// file is missing or cannot be decoded, leaving the icon empty.
				String savePath = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(mEntity.getIconUrl());
				Drawable drawable = BitmapDrawable.createFromPath(savePath);
				mIvAppIcon.setImageDrawable(drawable);
			}
			
			//display ad picture
			if (mEntity.getImgUrl() != null && mEntity.getImgUrl().length() != 0) {
				String savePath = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(mEntity.getImgUrl());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;//只返回图片大小，不加入内存
				File file = new File(savePath);
				if (file.exists()) {
					//只获得bitmap宽高
					BitmapFactory.decodeFile(savePath, options);
					// If the file is absent the ad widget keeps its layout size.
					adjustAdWidgetSize(options.outWidth, options.outHeight);
				}
			}
			
			//display ad view
			mSdkHelper.showAdView(mFrom, mEntity, mAdWidgetApp, mTracking,
					mAdListener);
		}
		
		//start Animation
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Both containers start at the same moment; the children follow from the ad
				// widget's end callback.
				mAdWidgetApp.startAnimation(mAnimAdWidget);
				mRlytContent.startAnimation(mAnimContent);
			}
		}, 300);
	}

	@Override
	protected void setProgressBarLocation() {
		// The cast assumes the progress bar sits in a RelativeLayout.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(rp);
	}

	@Override
	public void resetAd() {
		// INVISIBLE rather than GONE keeps the views laid out, so the RELATIVE_TO_SELF offsets use
		// their real sizes.
		mAdWidgetApp.setVisibility(View.INVISIBLE);
		mRlytContent.setVisibility(View.INVISIBLE);
		mIvAppIcon.setVisibility(View.INVISIBLE);
		mTvAppName.setVisibility(View.INVISIBLE);
		mLlytStar.setVisibility(View.INVISIBLE);
		if (mIsShowAppDetail) {
			mTvAppDetail.setVisibility(View.INVISIBLE);
		}
		mIvGooglePlay.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setHelper(SDKHelper helper) {
		mSdkHelper = helper;
	}

	@Override
	public void setTracking(ITracking tracking) {
		mTracking = tracking;
	}

	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}
	
	/**
	 * 根据图片大小调整AdWidget大小
	 * @param imgWidth
	 * @param imgHeight
	 */
	private void adjustAdWidgetSize(int imgWidth, int imgHeight) {
		// Example on 720x1280: a 300x250 image gives height 600, under 640, so 720x600; a 300x600
		// image gives 1440, over 640, so width (720/1440)*640 = 320 and height 640, keeping the
		// 1:2 aspect.
		Point p = SDKUtils.getDisplayScreenResolution();
		int width = p.x;
		int height = (int) (((double)imgHeight / imgWidth) * p.x);
		if (height > (p.y / 2)) {//图片高度超过屏幕高度的1/2时，按比例缩小到1/2
			width = (int) (((double)p.x / height) * (p.y / 2d));
			height = p.y / 2;
		}
		ViewGroup.LayoutParams contentLayoutParams = mAdWidgetApp.getLayoutParams();
		contentLayoutParams.width = width;
		contentLayoutParams.height = height;
		mAdWidgetApp.setLayoutParams(contentLayoutParams);
	}
	
	/**
	 * 以下调整，根据设计图720x1280分辨率，按照dpi为2x进行适应调整
	 */
	
	/**
	 * 调整App Icon相应属性
	 */
	public void adjustAppIconSize() {
		// Example at density 2 on a 1080-wide screen: a 120 px width becomes 120/2*2 = 120 design
		// px, then 120/720*1080 = 180 px; the top margin is then -90 and the content padding 90.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mIvAppIcon.getLayoutParams();
		mp.width = calculateSuitablePx(mContext, mp.width, true);
		mp.height = mp.width;//高度跟宽度（正方形）
		// The negative margin lifts the icon by half its size over the panel's top edge; the
		// matching top padding below keeps the panel's children from sitting under it.
		mp.topMargin = mp.width * -1 / 2;//上移：宽度的1/2
		
		//调整ContentView padding，不产生重叠
		int contentPadding = mp.width / 2;
		mRlytContent.setPadding(0, contentPadding, 0, 0);
		
		// The padding is scaled with isWidth false, so it follows screen height even though it is
		// applied on all sides.
		int padding = calculateSuitablePx(mContext, mIvAppIcon.getPaddingLeft(), false);
		mIvAppIcon.setPadding(padding, padding, padding, padding);
	}
	
	/**
	 * 调整GooglePlay相关属性
	 */
	public void adjustGooglePlaySize() {
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mIvGooglePlay.getLayoutParams();
		// Only the height is scaled; the width from the layout is kept.
		mp.height = calculateSuitablePx(mContext, mp.height, false);
		
		int paddingTop = calculateSuitablePx(mContext, mIvGooglePlay.getPaddingTop(), false);
		mIvGooglePlay.setPadding(0, paddingTop, 0, paddingTop);
	}
	
	/**
	 * 计算得到相应dpi适当px值
	 * @param currentPixel 当前属性值（Pixel）
	 * @param isWidth 是否为计算宽度（统一适用product相应属性进行计算）
	 */
	private int calculateSuitablePx(Context context, int currentPixel, boolean isWidth) {
		// Converts pixels to design pixels (divide by density, times 2), then scales by the ratio
		// of device to design size, rounding up: 90 px at density 3 is 60 design px, and on a
		// 1920-high screen 60/1280*1920 = 90.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		float designPixel = (currentPixel / density) * 2;//按照2.0x dpi设计图
		float designDisplayPixel = isWidth ? 720 : 1280;//设计图像素值
		float displayPixel = isWidth ? displayMetrics.widthPixels : displayMetrics.heightPixels;//当前设备展示像素
		
		return (int) Math.ceil(designPixel / designDisplayPixel * displayPixel);
	} 
}
