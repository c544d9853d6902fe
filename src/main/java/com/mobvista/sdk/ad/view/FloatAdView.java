/*
 * Shows a draggable floating button in its own window above the app and opens a float-icon ad when
 * the button is tapped. The constructor adds the button hidden, then starts an icon download on
 * the background thread unless a publisher drawable loads, and preloads ad data; the button
 * becomes visible only once that data arrives and no popup is open. A tap hides the button and
 * hands off to SDKHelper, and a FLOAT_AD_CLOSE broadcast clears the popup state and preloads
 * again. The host must forward onPause, onResume and onConfigurationChanged, and call onDestory to
 * remove the window view and unregister the receiver.
 */
package com.mobvista.sdk.ad.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobvista.base.BaseWorkerClass;
import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.Interface.AdCallbackListener;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.AppWallEntity;
import com.mobvista.sdk.ad.entity.ServerCommEntity;
import com.mobvista.sdk.ad.http.AnimationHttpTask;
import com.mobvista.sdk.main.DebugParam;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.PreloadPref;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.UrlAdns;

import java.util.ArrayList;

public class FloatAdView extends BaseWorkerClass {
    private static final int BUTTON_DEFAULT = 0;
    public static ArrayList<AppWallEntity> entityList;
    /**
     * Icon name getIconName returns whenever the publisher supplied the button drawable.
     */
    protected static final String PUBLISER = "publiser";
    public static final String PACKAGENAME = "packageName";
    public static String COMPANY = "mobvista ";
    // close ad action
    public static final String FLOAT_AD_CLOSE = COMPANY + "float ad close";

    /**
     * Handled in handleBackgroundMessage, which fetches and downloads the icon off the UI thread.
     */
    private static final int MSG_BACK_GET_ICON = 2;
    /**
     * Handled in handleUiMessage, which sets the bundled default icon.
     */
    private static final int MSG_UI_SET_DEFAULT_ICON = 3;

    private Context mContext;
    private AdListener mAdListener;
    /**
     * Raw screen positions at press and release, compared on release to tell a tap from a drag.
     */
    private int mX1, mY1, mX2, mY2;

    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    /**
     * True from a tap until a close broadcast; while set, neither onReceiveAd nor onResume shows
     * the button again.
     */
    boolean isShowingPop = false;
    /**
     * Filled at most once, by the background icon fetch; while it is null, getIconName returns
     * null unless the publisher icon is in use.
     */
    private ServerCommEntity mIconUrlEntity;
    private AsyncImageLoader mAsyImageLoader;
    private SDKHelper mHelper;
    private AdcloseBroadcastReceiver mReceiver;
    private int mScreenWidth;
    private int mScreenHeight;
    private FloatIconView mBtn;
    /**
     * Set only when the drawable for imageId loads without error.
     */
    private boolean mUsePublisherIcon = false;
    /**
     * Tracks the latest preload result so onResume shows the button only when ad data is loaded.
     */
    private boolean mHasAd = false;

    public FloatAdView(Activity context, AdListener mAdListener) {
        this(context, BUTTON_DEFAULT, mAdListener);
    }

    public FloatAdView(Context context, int imageId, AdListener mAdListener) {
        super(context);
        mContext = context;
        SDKUtils.init(mContext);
        this.mAdListener = mAdListener;
        mAsyImageLoader = new AsyncImageLoader();
        mAsyImageLoader.setIsImageScale(true);
        mHelper = new SDKHelper(mContext);
        // mIconUrlEntity and mUsePublisherIcon are not set yet, so this call always passes a null
        // icon name.
        mHelper.loadFloatIconDatas(getIconName());
        // Screen size is read before initFloatButton because the button's start position and edge
        // snapping use it.
        mScreenWidth = SDKUtils.getDisplayScreenResolution().x;
        mScreenHeight = SDKUtils.getDisplayScreenResolution().y;
        initFloatButton(imageId);
        // Registered on mContext, so onDestory must be called with the same context still alive to
        // unregister it.
        mReceiver = new AdcloseBroadcastReceiver();
        IntentFilter ift = new IntentFilter(FLOAT_AD_CLOSE);
        mContext.registerReceiver(mReceiver, ift);
    }

    public FloatAdView(Context context) {
        this(context, BUTTON_DEFAULT, null);
    }

    private void initFloatButton(int imageId) {
        mBtn = new FloatIconView(mContext);
        mBtn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // A phone-type window sits above the activity; FLAG_NOT_FOCUSABLE lets key input keep
        // going to the window below.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Starts at the right edge and about halfway down, e.g. a 1280 px tall screen gives y =
        // (1280 - 20) / 2 = 630.
        wmParams.x = mScreenWidth;
        wmParams.y = (mScreenHeight - 20) / 2;
        // BUTTON_DEFAULT (0) and any failing resource id both fall back to fetching the icon from
        // the server.
        if (imageId > 0) {
            try {
                mBtn.setImageDrawable(mContext.getResources().getDrawable(imageId));
                mUsePublisherIcon = true;
            } catch (Exception e) {
                e.printStackTrace();
                sendEmptyBackgroundMessage(MSG_BACK_GET_ICON);
            }
        } else {
            sendEmptyBackgroundMessage(MSG_BACK_GET_ICON);
        }
        mBtn.setOnTouchListener(new DragOnTouchListener());
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtn.setVisibility(View.GONE);
                isShowingPop = true;
                mBtn.removeRedot();
                mHelper.showFloatIconAd(mAdListener, true, SDKUtils.FROM_FLOATING_ICON, getIconName(), mContext);
            }
        });
        // Added hidden; preloadData's onReceiveAd reveals it once ad data is loaded.
        wm.addView(mBtn, wmParams);
        mBtn.setVisibility(View.GONE);
        preloadData();
    }

    /**
     * Also run again after each close broadcast for this package; a failure only clears mHasAd and
     * leaves the button as it is.
     */
    private void preloadData() {
        mHelper.loadFloatIconDatas(getIconName(), new AdCallbackListener() {
            @Override
            public void onReceiveAd() {
                mHasAd = true;
                if (!isShowingPop)
                    mBtn.setVisibility(View.VISIBLE);
                if (DebugParam.TEST) {
                    Toast.makeText(mContext, "FloatIcon------->onReceiveAd", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                mHasAd = false;
            }
        });
    }

    /**
     * Returns the last path segment of the icon URL, e.g. "a/b/icon.png" gives "icon.png"; a null
     * mIconUrlEntity throws inside the try, so the result is null.
     */
    private String getIconName() {
        String icon_name = PUBLISER;
        try {
            if (!mUsePublisherIcon) {
                icon_name = mIconUrlEntity.getFloatWallUrl();
                if (icon_name != null) {
                    icon_name = icon_name.substring(icon_name.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) {
            icon_name = null;
        }
        return icon_name;
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_SET_DEFAULT_ICON:
                // If no drawable can be built, the button keeps whatever image it already has.
                StateListDrawable sd = ImageUtil.createStateListDrawable(this, mContext, null, "/mvsdk/res/drawable/mobvista_btn_assistive.xml");
                if (sd != null)
                    mBtn.setImageDrawable(sd);
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_BACK_GET_ICON:
                // Only the first message fetches; later ones only rewrite the preload state below.
                if (mIconUrlEntity == null) {
                    AnimationHttpTask task = new AnimationHttpTask();
                    AnimationHttpTask.AnimationHttpResponse adResponse = task.request(mContext, AdType.defaultType);
                    mIconUrlEntity = adResponse.getAdResponse();
                    // With no server entity, a local one is built around the default URL from
                    // UrlAdns, so getIconName has a name to return.
                    if (mIconUrlEntity == null) {
                        mIconUrlEntity = new ServerCommEntity();
                        mIconUrlEntity.setFloatWallUrl(UrlAdns.getFloatWallUrl());
                    }
                    final String iconUrl = mIconUrlEntity.getFloatWallUrl();
                    if (iconUrl != null) {
                        // The file is cached under the image cache folder using the name taken
                        // from the URL.
                        final String savePath = SDCardUtil.IMAGE_CACHE_FOLDER + SDKUtils.getFileNameFromUrl(iconUrl);
                        mAsyImageLoader.loadImage(mContext, iconUrl, iconUrl, savePath, new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoadedFailed(String error, String imageUrl) {
                                sendEmptyUiMessage(MSG_UI_SET_DEFAULT_ICON);

                            }

                            @Override
                            public void imageLoaded(Bitmap imageBitmap, String url) {
                                // The cached file is decoded again instead of using imageBitmap;
                                // if decoding fails, the default icon is posted to the UI thread.
                                Bitmap ico = BitmapUtil.decodeFileLikeResource(savePath, mContext.getResources());
                                if (ico != null) {
                                    mBtn.setImageBitmap(ico);
                                } else {
                                    sendEmptyUiMessage(MSG_UI_SET_DEFAULT_ICON);
                                }
                            }
                        });
                    }
                }
                // Recorded each time this message is handled, whether or not a fetch ran.
                PreloadPref pp = new PreloadPref(mContext);
                pp.putFloatIconState(PreloadPref.StateAdType.sure + "3.0.0");
                break;
            default:
                break;
        }
    }

    /**
     * Last raw touch point, with y moved up 25 px; shared by the listener, updateViewPosition and
     * setBestPosition.
     */
    private int x, y;
    /**
     * Touch offset inside the button at press, so the button does not jump under the finger while
     * dragging.
     */
    private int mTouchStartX, mTouchStartY;

    class DragOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            x = (int) event.getRawX();
            y = (int) (event.getRawY() - 25);
            boolean isAction = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = (int) event.getX();
                    mTouchStartY = (int) event.getY();
                    mX1 = (int) event.getRawX();
                    mY1 = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // Snaps using x and y from this release event before the drag distance is
                    // measured.
                    setBestPosition();
                    mX2 = (int) event.getRawX();
                    mY2 = (int) event.getRawY();
                    // A move under 15 px counts as a tap and returns false, so the view's own
                    // click handling still runs; e.g. press (100,200) and release (109,212) gives
                    // sqrt(81 + 144) = 15, not under 15, so it is consumed as a drag.
                    if (Math.sqrt(Math.abs(mX1 - mX2) * Math.abs(mX1 - mX2) + Math.abs(mY1 - mY2) * Math.abs(mY1 - mY2)) < 15) {
                        isAction = false;
                    } else {
                        isAction = true;
                    }
                    break;
            }
            return isAction;
        }
    }

    /**
     * Hides only; the window view stays attached until onDestory.
     */
    public void onPause() {
        mBtn.setVisibility(View.GONE);
    }

    public void onResume() {
        if (!isShowingPop && mHasAd) {
            mBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mHelper != null) {
            mHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Undoes the constructor's addView and registerReceiver; a second call has nothing left to
     * remove and the platform throws.
     */
    public void onDestory() {
        wm.removeView(mBtn);
        mContext.unregisterReceiver(mReceiver);
    }

    // 更新浮动窗口位置参数
    private void updateViewPosition() {
        // Moves the window's top-left corner so the point pressed stays under the finger.
        wmParams.x = x - mTouchStartX;
        wmParams.y = y - mTouchStartY;
        wm.updateViewLayout(mBtn, wmParams); // 刷新
    }

    // 移动结束时，调整好位置
    private void setBestPosition() {
        // Within 100 px of the top or bottom it snaps to that edge and keeps x; otherwise it snaps
        // to the nearer side, judged by the window's x from the last move.
        int centerX = mScreenWidth / 2;
        int border = 100;
        int border_bottom = mScreenHeight - border;
        if (y < border) {
            wmParams.y = 0;
            wmParams.x = (x - mTouchStartX);
            wm.updateViewLayout(mBtn, wmParams); // 刷新
        } else if (y > border_bottom) {
            wmParams.y = mScreenHeight;
            wmParams.x = (x - mTouchStartX);
            wm.updateViewLayout(mBtn, wmParams); // 刷新
        } else {
            // Example: width 720 gives centerX 360; a window at x 200 gives left 160 > 0, so it
            // snaps to x 0.
            int left = centerX - wmParams.x;
            if (left > 0) {
                wmParams.x = 0;
                wmParams.y = y - mTouchStartY;
                wm.updateViewLayout(mBtn, wmParams); // 刷新
            } else {
                wmParams.x = mScreenWidth;
                wmParams.y = y - mTouchStartY;
                wm.updateViewLayout(mBtn, wmParams); // 刷新
            }

        }
    }

    class AdcloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any close broadcast clears the popup flag, but a preload runs only when the
                // packageName extra matches this app, and errors are swallowed.
                isShowingPop = false;
                String packageName = intent.getStringExtra(FloatAdView.PACKAGENAME);
                if (packageName != null && packageName.equals(context.getPackageName())) {
                    preloadData();
                }
            } catch (Exception e) {
            }
        }
    }
}
