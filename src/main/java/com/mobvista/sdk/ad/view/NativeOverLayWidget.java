/*
 * Builds a pop-up ad card: a title bar, a paged strip of ad images with dot indicators, and a
 * lower panel with Yes and No buttons. The constructor inflates the layout, scales its sizes to
 * the screen, prepares the animations and binds the ViewPager. setEntityList then supplies the
 * ads, and bindViewPageData creates one OverLayAdWidget per ad for the adapter. displayAd plays a
 * bouncing scale-in, then slides in the title and lower panel, and the panel's slide starts a
 * timed auto-rotation through the pages. A touch or stopDisplayAd halts rotation, and resetAd
 * prepares the card to be shown again. Tracking is reported for the first ad on display and for
 * page changes the user makes.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.framework.utils.LogUtil;
import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏界面
 *
 */
public class NativeOverLayWidget extends FrameLayout implements INativeOverLayWidget, View.OnClickListener {

	/**
	 * 样式设置文件路径
	 */
	private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";
	
	/**
	 * 图片的宽
	 */
	public static final int IMAGE_DEFAULT_WIDTH = 300;
	
	/**
	 * 图片的高
	 */
	public static final int IMAGE_DEFAULT_HEIGHT = 250;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 列表数据
	 */
	private List<ApkAdEntity> mEntityList = new ArrayList<ApkAdEntity>();
	
	/**
	 * 界面主动画
	 */
	private ScaleAnimation mMainAnimation;
	
	/**
	 * 标题栏动画
	 */
	private TranslateAnimation mTitleAnimation;
	
	/**
	 * 下半部分的View动画
	 */
	private TranslateAnimation mFloodAnimation;
	
	/**
	 * 广告信息 
	 */
	private List<OverLayAdWidget> mAdWidgetList = new ArrayList<OverLayAdWidget>();
	
	/**
	 * 点列表
	 */
	private List<ImageView> mPointViewList = new ArrayList<ImageView>();
	
	/**
	 * Ad接口实例
	 */
	private SDKHelper mSdkHelper;
	
	/**
	 * 点击Yes按钮的监听
	 */
	private OnClickListener mYesButtonClickListener;
	
	/**
	 * 点击No按钮的监听
	 */
	private OnClickListener mNoButtonClickListener;
	
	/**
	 * 上报器
	 */
	private ITracking mTracking;
	
	/**
	 * 监听
	 */
	private AdListener mAdListener;
	
	/**
	 * 自动轮换的任务
	 */
	private Runnable mRollRunnable;
	
	/**
	 * 当前的翻页是否由自动轮换触发
	 */
	private boolean mIsScrollByAutoForViewPager = false;
	
	/**
	 * 取消ViewPager的滚动定时
	 */
	private boolean mCancelAutoRollFlag = false;
	
	/**
	 * 记录从哪一个广告位打开
	 */
	private String mFrom;
	
	
	/**
	 * Views taken from the inflated layout in initView by their layout ids; every later method
	 * relies on them being set there.
	 */
	private TextView mTvTitle;
	private ImageView mIvPoint1;
	private ImageView mIvPoint2;
	private ImageView mIvPoint3;
	private TextView mTvNo;
	private TextView mTvYes;
	private ExViewPager mVpContent;
	private LinearLayout mLlytFloodLayout;
	private LinearLayout mLlytPoint;
	
	/**
	 * The entity list starts empty, so the pager has no pages until setEntityList is called.
	 */
	public NativeOverLayWidget(Context context, SDKHelper helper, ITracking tracking, AdListener listener, String from) {
		super(context);
		this.mContext = context;
		this.mSdkHelper = helper;
		this.mTracking = tracking;
		this.mAdListener = listener;
		this.mFrom = from;

		initView();
	}
	
	public void initView() {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		// Kept hidden until mMainAnimation starts and sets it visible, so nothing shows before
		// displayAd.
		setVisibility(View.INVISIBLE);
		// Inflates the layout file at LAYOUT_XML into this view; the views below are found by
		// looking up ids against the same path.
		new RemoteLayoutInflater(mContext).inflate(LAYOUT_XML, this);
		
		mTvTitle = (TextView) findViewById(R.getViewID(LAYOUT_XML,"tv_title"));
		mLlytPoint = (LinearLayout) findViewById(R.getViewID(LAYOUT_XML,"llyt_point"));
		mIvPoint1 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,"iv_point_1"));
		mIvPoint2 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,"iv_point_2"));
		mIvPoint3 = (ImageView) findViewById(R.getViewID(LAYOUT_XML,"iv_point_3"));
		mLlytFloodLayout = (LinearLayout) findViewById(R.getViewID(LAYOUT_XML,"llyt_flood"));
		mTvNo = (TextView) findViewById(R.getViewID(LAYOUT_XML,"tv_no"));
		mTvYes = (TextView) findViewById(R.getViewID(LAYOUT_XML,"tv_yes"));
		mVpContent = (ExViewPager) findViewById(R.getViewID(LAYOUT_XML,"vp_content"));
		// Moves the pager and then the dot row to the end of their parent's child order, so the
		// dots are drawn over the pager.
		mVpContent.bringToFront();
		mLlytPoint.bringToFront();
		mTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// adjustViewSize reads the inflated sizes as its base values and overwrites them, so it
		// must run exactly once, before anything else sizes these views.
		adjustViewSize();
		
		intiAnimation();
		initTitleFloodBackground();
		initYesNoButton();
		initPoint();
		initViewPager();
	}
	
	/**
	 * 得到选中的项
	 * @return
	 */
	public OverLayAdWidget getSelectItem(){
		// Returns null when the current index has no widget, for example while no ads have been
		// set.
		if(mVpContent != null){
			int item = mVpContent.getCurrentItem();
			return item < mAdWidgetList.size() ? mAdWidgetList.get(item) : null;
		}
		return null;
	}
	
	/**
	 * 初始化ViewPager数据适配器
	 */
	PagerAdapter pagerAdapter = new PagerAdapter(){
		// Count of remaining getItemPosition calls that should answer POSITION_NONE;
		// notifyDataSetChanged sets it to the page count.
		private int mChildCount = 0;
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mAdWidgetList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Widgets and entities share indices because bindViewPageData makes one widget per
			// entity, in order.
			final OverLayAdWidget widget = mAdWidgetList.get(position);
			if(position < mEntityList.size())
			{
				final ApkAdEntity entity = mEntityList.get(position);
				// The helper is given the widget to fill with this ad. The click listener attaches
				// the entity to the widget just before passing it to mSdkHelper.onClick, and it
				// reads mSdkHelper at click time, so a helper set later through setHelper is used.
				mSdkHelper.showAdView(mFrom, entity, widget, null, mAdListener);
				widget.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						widget.setEntity(entity);
						mSdkHelper.onClick(v);
					}
				});
			}
			
			container.addView(widget);
			return widget;
		}
		
		/**
		 * 设置getItemPosition个数得回数
		 */
		@Override
		public void notifyDataSetChanged() {
			// With three ads, the next three getItemPosition calls answer POSITION_NONE, so the
			// pager drops every current page and instantiates fresh ones from the rebuilt widget
			// list.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		/**
		 * 需要这个方法notifyDataSetChanged()才起作用
		 */
		@Override
		public int getItemPosition(Object object) {
			// Once the counter reaches zero, the default answer is returned, which leaves pages in
			// place.
			int index = POSITION_NONE;
			if (mChildCount > 0)  {  
	            mChildCount--;
	        }  
	        else  {  
	        	index = super.getItemPosition(object);
	        }
			return index;
		}
    };
	
	/**
	 * 初始化主界面动画运用的动画
	 */
    private void intiAnimation(){
    	// Slides the lower panel down from one own-height above into place over 200 ms. When it
    	// ends, auto-rotation is scheduled for 2500 ms later.
    	mFloodAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    	mFloodAnimation.setDuration(200L);
    	mFloodAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				autoRoll(2500);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				mLlytFloodLayout.setVisibility(View.VISIBLE);
			}
    	});
    	
    	// Slides the title up from one own-height below into place; it becomes visible only as
    	// this animation starts.
    	mTitleAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    	mTitleAnimation.setDuration(200L);
    	mTitleAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				mTvTitle.setVisibility(View.VISIBLE);
			}
    	});
    	
    	// Grows the whole card from 30% to full size about its center over 500 ms, using the
    	// bounce curve below.
    	mMainAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    	mMainAnimation.setDuration(500L);
    	mMainAnimation.setInterpolator(new CustomBounceInterpolator());
    	mMainAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				// The title and the lower panel animate together only after the card finishes
				// scaling, and the dot row is revealed at the same moment.
				mTvTitle.startAnimation(mTitleAnimation);
				mLlytFloodLayout.startAnimation(mFloodAnimation);
				mLlytPoint.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				setVisibility(View.VISIBLE);
			}
    	});
    }
    
    /**
     * 自定义动画效果
     */
    public static class CustomBounceInterpolator implements Interpolator {
        public float getInterpolation(float t) {
        	// The input is stretched so that t = 1.0 falls in the last arc: 1.1226 − 1.0435 =
        	// 0.0791, and 8 × 0.0791² ≈ 0.05, plus 0.95 gives about 1.0, so the animation ends at
        	// full scale.
        	t *= 1.1226f;
            // Each branch is a parabola 8x². The first one reaches 1.0 at t ≈ 0.3535, since 8 *
            // 0.125 = 1. The later arcs dip to 0.7, 0.9 and then 0.95, which gives the bounce.
            if (t < 0.3535f) return bounce(t);
            else if (t < 0.7408f) return bounce(t - 0.54719f) + 0.7f;
            else if (t < 0.9644f) return bounce(t - 0.8526f) + 0.9f;
            else return bounce(t - 1.0435f) + 0.95f;
        }
        /**
         * Parabola 8t²; for example 0.25 gives 0.5.
         */
        private static float bounce(float t) {
            return t * t * 8.0f;
        }
    }
	
	/**
	 * 初始化标题和下半部分背景颜色
	 */
	private void initTitleFloodBackground(){
		GradientDrawable gradient = new GradientDrawable();
		gradient.setColor(Color.WHITE);
		// GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
		// bottom-left. The title gets rounded top corners and the lower panel rounded bottom
		// corners, framing the pager as one card.
		float[] radiusArray = new float[]{15,15,15,15,0,0,0,0};
		gradient.setCornerRadii(radiusArray);
		mTvTitle.setBackgroundDrawable(gradient);
		
		GradientDrawable gradient2 = new GradientDrawable();
		gradient2.setColor(Color.WHITE);
		float[] radiusArray2 = new float[]{0,0,0,0,15,15,15,15};
		gradient2.setCornerRadii(radiusArray2);
		mLlytFloodLayout.setBackgroundDrawable(gradient2);
	}
	
	/**
	 * 初始化Yes和No按钮
	 */
	private void initYesNoButton(){
		// One radius array with 5 on every corner, shared by both button backgrounds.
		float[] radiusArray = new float[]{5,5,5,5,5,5,5,5};
		GradientDrawable gradient = new GradientDrawable();
		gradient.setColor(0xffb4b6b7);
		gradient.setCornerRadii(radiusArray);
		mTvNo.setBackgroundDrawable(gradient);
		
		GradientDrawable gradient2 = new GradientDrawable();
		gradient2.setColor(0xff41bfee);
		gradient2.setCornerRadii(radiusArray);
		mTvYes.setBackgroundDrawable(gradient2);
		
		// Both buttons report to this view's onClick, which tells them apart by id.
		mTvNo.setOnClickListener(this);
		mTvYes.setOnClickListener(this);
		
		mTvNo.setGravity(Gravity.CENTER);
		mTvYes.setGravity(Gravity.CENTER);
	}
	
	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		bindViewPageData();
		// Keeps up to three pages on each side of the current one alive, so with three ads every
		// page stays attached while rotating.
		mVpContent.setOffscreenPageLimit(3);
		mVpContent.setAdapter(pagerAdapter);
		// Any touch sets the cancel flag, and only resetAd clears it. A roll already posted still
		// runs but does nothing.
		mVpContent.setOnTouchDownListener(new ExViewPager.OnTouchDownListener() {
			public void onTouchDown(ExViewPager view, MotionEvent ev) {
				mCancelAutoRollFlag = true;
			}
		});
		mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Tracking fires only for selections the rotation did not cause. The flag is
				// cleared after every selection, so it covers one page change at a time.
				changePoint(position);
                //是自动时不上报
                if(!mIsScrollByAutoForViewPager && position < mEntityList.size() && mTracking != null){
                	mTracking.tracking(mEntityList.get(position),mFrom);
                }
				mIsScrollByAutoForViewPager = false;
			}
		});
	}
	
	/**
	 * 给ViewPager的子项绑定数据
	 */
	private void bindViewPageData() {
		// Notifying here, while the widget list is empty, leaves the counter at zero. The notify
		// at the end of setEntityList, after the widgets are rebuilt, is the one that makes the
		// pager replace its pages.
		mAdWidgetList.clear();
		if(mVpContent.getAdapter() != null){
			mVpContent.getAdapter().notifyDataSetChanged();//这个notifyDataSetChanged()和下面的getItemPosition是相关的。
		}
		//生成加到ViewPager里面的ADWidget
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		
		if(mEntityList != null){
			// One placeholder bitmap is decoded once and shared by all widgets. If it decodes to
			// null, the widgets keep whatever image they start with.
			Bitmap bitmap = ImageUtil.decodeFileLikeResource(this, mContext, "/mvsdk/res/drawable/mobvista_default.png");
			for(ApkAdEntity enitity : mEntityList){
				OverLayAdWidget widget = new OverLayAdWidget(mContext);
				widget.setLayoutParams(layoutParams);
				// Every widget receives the same LayoutParams object, set to fill the pager.
				widget.setIsSpreadView(false);
				
				// The image view's existing params are changed in place so the image fills its
				// widget.
				ViewGroup.LayoutParams imageLayoutParams = widget.getImageView().getLayoutParams();
				imageLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				imageLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
				if(bitmap != null){
					widget.setImageViewBitmap(bitmap ,ImageView.ScaleType.FIT_XY);
				}
				mAdWidgetList.add(widget);
			}
		}
	}
	
	/**
	 * 初始化点
	 */
	private void initPoint(){
		// The dot row stays hidden until the main animation ends, and the first dot starts
		// selected.
		mLlytPoint.setVisibility(View.INVISIBLE);
		changePoint(0);
	}
	
	/**
	 *  变整当前的点
	 */
	private void changePoint(int selectIndex){
		// Only indices 0 to 2 have dots; any other index leaves the dots as they were.
		switch (selectIndex) {
		case 0:
			mIvPoint1.setImageDrawable(createPointDrawable(true));
			mIvPoint2.setImageDrawable(createPointDrawable(false));
			mIvPoint3.setImageDrawable(createPointDrawable(false));
			break;
		case 1:
			mIvPoint1.setImageDrawable(createPointDrawable(false));
			mIvPoint2.setImageDrawable(createPointDrawable(true));
			mIvPoint3.setImageDrawable(createPointDrawable(false));
			break;
		case 2:
			mIvPoint1.setImageDrawable(createPointDrawable(false));
			mIvPoint2.setImageDrawable(createPointDrawable(false));
			mIvPoint3.setImageDrawable(createPointDrawable(true));
			break;
		}
	}
	
	/**
	 * 当前点的背景颜色
	 * @param isSelect 是否选中
	 * @return
	 */
	private Drawable createPointDrawable(boolean isSelect){
		GradientDrawable gradientDrawable = new GradientDrawable();  
		// Each call builds a new oval; selected dots get the accent colour and the others white.
		gradientDrawable.setShape(GradientDrawable.OVAL); //圆形
		if(isSelect){
			gradientDrawable.setColor(0xffa754fd);
		}else{
			gradientDrawable.setColor(Color.WHITE);
		}
		return gradientDrawable;
	}
	
	/**
	 * 更新列表显示数据
	 * @param ads
	 */
	@Override
	public void setEntityList(List<ApkAdEntity> ads) {
		// A null list only swaps in an empty list. The pager widgets and the dots are left as they
		// were.
		if(ads == null){
			mEntityList = new ArrayList<ApkAdEntity>();
		}else{
			//数据
			mEntityList = ads;
			//设置ViewPager的数据
			bindViewPageData();
			//点的数据
			switch (mEntityList.size()) {
			case 1:
				mIvPoint1.setVisibility(View.VISIBLE);
				mIvPoint2.setVisibility(View.GONE);
				mIvPoint3.setVisibility(View.GONE);
				break;
			case 2:
				mIvPoint1.setVisibility(View.VISIBLE);
				mIvPoint2.setVisibility(View.VISIBLE);
				mIvPoint3.setVisibility(View.GONE);
				break;
			case 3:
				mIvPoint1.setVisibility(View.VISIBLE);
				mIvPoint2.setVisibility(View.VISIBLE);
				mIvPoint3.setVisibility(View.VISIBLE);
				break;
			}
			// The counter is now set to the new page count, so each old page is reported as
			// removed and rebuilt from mAdWidgetList.
			mVpContent.getAdapter().notifyDataSetChanged();//这个notifyDataSetChanged()和pagerAdapter中getItemPosition方法相关的。
		}
	}

	public void stopDisplayAd() {
		// removeCallbacks removes only the most recently posted roll; the flag makes any roll that
		// still runs do nothing.
		mCancelAutoRollFlag = true;
		if(mRollRunnable != null){
			NativeOverLayWidget.this.removeCallbacks(mRollRunnable);
		}
	}

	/**
	 * 启动广告轮换
	 * 
	 * @param delay
	 *            延时间隔
	 */
	private void autoRoll(int delay) {
		// Only the latest runnable is kept, and stopDisplayAd removes that one. A run that finds
		// the cancel flag set, or no ads, does nothing and schedules nothing more.
		mRollRunnable = new Runnable() {
			public void run() {
				// Trace with three ads: after 2500 ms, page 0 goes to 1 and the next roll is set
				// for 5000 ms. Then 1 goes to 2, and 2 wraps to 0 through the modulo. At that
				// point selectItem equals size − 1, so no further roll is scheduled.
				if (!mCancelAutoRollFlag && !mEntityList.isEmpty()) {
					// Set before the page change so onPageSelected skips tracking for this move;
					// onPageSelected clears it again.
					mIsScrollByAutoForViewPager = true;
					int selectItem = mVpContent.getCurrentItem();
					mVpContent.setCurrentItem((selectItem + 1) % mEntityList.size(), true);
					// 从最后一项切换回第一项后不再继续轮换
					if (selectItem != mEntityList.size() - 1) {
						autoRoll(5000);
					}
				}
			}
		};
		NativeOverLayWidget.this.postDelayed(mRollRunnable, delay);
	}
	
	@Override
	public void displayAd() {
		// The card animates in 300 ms after the call. The first ad is tracked here because
		// selecting the initial page does not trigger onPageSelected.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimation(mMainAnimation);
				if(mEntityList != null && mEntityList.size() > 0){
					mTracking.tracking(mEntityList.get(0),mFrom);
				}
				LogUtil.d("first", this.getClass().getName() + "NativeWidget displayAd");
			}
		}, 300);
	}

	@Override
	public void resetAd() {
		// Hiding these lets their slide-in animations start from an invisible state. Clearing the
		// cancel flag lets the next display auto-rotate again.
		mTvTitle.setVisibility(View.INVISIBLE);
		mLlytFloodLayout.setVisibility(View.INVISIBLE);
		mCancelAutoRollFlag = false;
		if(mEntityList != null && !mEntityList.isEmpty()){
			// Not a user's page change: displayAd tracks the first ad.
			mIsScrollByAutoForViewPager = true;
			mVpContent.setCurrentItem(0);
			mIsScrollByAutoForViewPager = false;
			// The dots are updated directly, since moving to the page already shown may not
			// trigger onPageSelected.
			changePoint(0);
		}
	}

	@Override
	public void setYesButtonClickListener(OnClickListener l) {
		// Both listeners are called with this whole card as the view, not with the button that was
		// pressed.
		mYesButtonClickListener = l;
	}

	@Override
	public void setNoButtonClickListener(OnClickListener l) {
		mNoButtonClickListener = l;
	}

	@Override
	public void setHelper(SDKHelper helper) {
		this.mSdkHelper = helper;
	}
	
	@Override
	public void setTracking(ITracking tracking) {
		this.mTracking = tracking;
	}

	@Override
	public void setAdListener(AdListener l) {
		this.mAdListener = l;
	}
	
	/**
	 * 根据标准值和屏幕密度得到不同密度下的正常大小
	 * 
	 * 我们使用720*1280的手机作为参考
	 */
	private void adjustViewSize(){
		
		//标准部分
		ViewGroup.LayoutParams layoutParams = mTvTitle.getLayoutParams();
		// Each size is converted from the inflated pixel value. The pager keeps the 300:250 ratio
		// of the title width: a title width of 600 gives floor(250/300 × 600) = 500.
		int titleWidth = calculateSuitablePx(mContext, layoutParams.width, true);
		layoutParams.width = titleWidth;
		layoutParams.height = calculateSuitablePx(mContext, layoutParams.height, false);
		
		layoutParams = mVpContent.getLayoutParams();
		layoutParams.width = titleWidth;
		layoutParams.height = (int)Math.floor(1.0 * IMAGE_DEFAULT_HEIGHT / IMAGE_DEFAULT_WIDTH * titleWidth);
		
		layoutParams = mIvPoint1.getLayoutParams();
		// Dot height reuses the width-scaled value so the dots stay circular.
		int pointWidth = calculateSuitablePx(mContext, layoutParams.width, true);
		layoutParams.width = pointWidth;
		layoutParams.height = pointWidth;
		
		layoutParams = mIvPoint2.getLayoutParams();
		layoutParams.width = pointWidth;
		layoutParams.height = pointWidth;
		
		layoutParams = mIvPoint3.getLayoutParams();
		layoutParams.width = pointWidth;
		layoutParams.height = pointWidth;
		
		layoutParams = mLlytFloodLayout.getLayoutParams();
		layoutParams.width = titleWidth;
		layoutParams.height = calculateSuitablePx(mContext, layoutParams.height, false);
		
		// The top padding, scaled as a width, is applied to all four sides. Each button gets half
		// of it as an inner margin, rounded up: padding 15 gives 8 on each side.
		int padding = mLlytFloodLayout.getPaddingTop();
		padding = calculateSuitablePx(mContext, padding, true);
		mLlytFloodLayout.setPadding(padding, padding, padding, padding);
		
		layoutParams = mTvNo.getLayoutParams();
		// The Yes button reuses the No button's scaled height, so both match.
		int buttonHeight = calculateSuitablePx(mContext, layoutParams.height, false);
		layoutParams.height = buttonHeight;
		((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int)Math.ceil(padding / 2.0 );
		
		layoutParams = mTvYes.getLayoutParams();
		layoutParams.height = buttonHeight;
		((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int)Math.ceil(padding / 2.0 );
	}
	
	/**
	 * 根据720*1280的尺寸计算合适的大小
	 * @param context
	 * @param currentPixel
	 * @param isWidth true表示横向, false竖向
	 * @return
	 */
	private int calculateSuitablePx(Context context, int currentPixel, boolean isWidth){
		// Converts pixels to density-independent units, doubles them to reach the 720×1280 design
		// scale, and scales that by the screen's share of the design. Example: 900 px at density 3
		// on a 1080-wide screen gives 600 design px, then 600/720 × 1080 = 900.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		//px --> design px at 2x
		float designPixel = (currentPixel / density * 2);
		float designDisplayPixel = (isWidth ? 720 : 1280);
		float displayPixel = (isWidth ? dm.widthPixels : dm.heightPixels);
		
		//(design px / design screen size) * device screen size
		return (int)Math.ceil((designPixel / designDisplayPixel) * displayPixel);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved with the same lookup used in initView, so they match the buttons found
		// there.
		int viewId = v.getId();
		if(viewId == R.getViewID(LAYOUT_XML,"tv_no")){
			if(mNoButtonClickListener != null){
				mNoButtonClickListener.onClick(this);
			}
		}else if(viewId == R.getViewID(LAYOUT_XML,"tv_yes")){
			if(mYesButtonClickListener != null){
				mYesButtonClickListener.onClick(this);
			}
		}
	}
}
