/*
 * Builds an overlay ad dialog from a layout file read through RemoteLayoutInflater, with a 300 by
 * 250 ad image area and close, next and more buttons. Both constructors reach init(), which
 * inflates the view and routes image clicks to the ad listener and then to the external click
 * listener. parserHttpAd turns fetched JSON into ApkAdEntity objects. getAdSuccess stores that
 * list in the image widget and shows its first entry through the helper. The next button asks the
 * widget for its following entity and shows it the same way.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.mobvista.framework.content.R;
import com.mobvista.framework.content.RemoteLayoutInflater;
import com.mobvista.framework.utils.ImageUtil;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.RequestAdResultEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.view.OverLayAdWidget;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OverLayDialog_old extends AbsSizeDialog implements OnClickListener {

    /**
     * android:layout_width="300dp"
     android:layout_height="250dp"
     */
    public static final int IMAGE_DEFAULT_WIDTH = 300;
    /**
     * Together with the width above, this is the size handed to SDKUtils.setLayoutSize for the ad
     * image area in initView.
     */
    public static final int IMAGE_DEFAULT_HEIGHT = 250;
    private OverLayAdWidget mImageLayout;

    /**
     * Path of the remote layout, and also the key R.getViewID uses to resolve every view id here,
     * including the ids compared in onClick.
     */
    private final String LAYOUT_XML = "/mvsdk/res/layout/mobvista_overlay_dialog.xml";

    public OverLayDialog_old(Context context, SDKHelper mHelper, View.OnClickListener onClickListener) {
        // With a null AdListener, image clicks reach only the given click listener and failures
        // are not reported.
        this(context, null, mHelper, onClickListener);
    }

    protected View.OnClickListener mOnClickListener;

    public OverLayDialog_old(Context context, AdListener mListener, SDKHelper mHelper,
                             View.OnClickListener onClickListener) {
        // The source name is fixed to html_overlay for this dialog.
        super(context, "html_overlay", mHelper);
        init(context, mListener, mHelper, onClickListener);
    }

    /**
     * Fields are assigned before initView because it reads mContext; mImageLayout exists only
     * after initView, so the calls on it must come after.
     */
    public void init(Context context, AdListener mListener, SDKHelper mHelper, View.OnClickListener onClickListener) {
        this.mAdListener = mListener;
        this.mContext = context;
        this.mHelper = mHelper;
        this.mOnClickListener = onClickListener;
        initView();
        this.setCanceledOnTouchOutside(false);
        this.mImageLayout.addIDownloadType(this);
        this.mImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad listener is told first, then the external click listener; either may be
                // null.
                if (mAdListener != null)
                    mAdListener.onAdClick();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    private void initView() {
        // The no-title feature is requested before setContentView at the end of this method, as
        // Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RemoteLayoutInflater inflater = new RemoteLayoutInflater(this.mContext);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                LAYOUT_XML, null);
        mImageLayout = (OverLayAdWidget) layout.findViewById(R.getViewID(LAYOUT_XML, "image_overlay"));
        View btnNext = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_next"));
        btnNext.setOnClickListener(this);
        SDKUtils.setLayoutSize(mImageLayout, mContext, IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
        ImageView closeBtn = (ImageView) layout.findViewById(R.getViewID(LAYOUT_XML, "mobvista_btn"));
        closeBtn.setOnClickListener(this);
        // This bitmap is applied even when decoding returns null, unlike the default image below,
        // which is applied only when it decodes.
        Bitmap closeBitmap = ImageUtil.decodeFileLikeResource(this,
                mContext, "/mvsdk/res/drawable/mobvista_close_black.png");
        closeBtn.setImageBitmap(closeBitmap);
        View btnMore = layout.findViewById(R.getViewID(LAYOUT_XML, "btn_more"));
        btnMore.setOnClickListener(this);
        Bitmap defaultBitmap = ImageUtil.decodeFileLikeResource(this,
                mContext, "/mvsdk/res/drawable/mobvista_default.png");
        if (defaultBitmap != null) {
            mImageLayout.setImageViewBitmap(defaultBitmap, ScaleType.CENTER);
        }
        layout.setBackgroundColor(android.graphics.Color.WHITE);
        setContentView(layout);
    }

    public OverLayAdWidget getImageView() {
        return mImageLayout;
    }

    public View.OnClickListener getmOnClickListener() {
        return mOnClickListener;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against R.getViewID for the same layout path, matching how the views
        // were looked up in initView.
        int id = v.getId();
        if (id == R.getViewID(LAYOUT_XML, "mobvista_btn")) {
            dismiss();
        } else if (id == R.getViewID(LAYOUT_XML, "btn_next")) {
            if (mImageLayout != null) {
                // Nothing happens when the widget has no next entity.
                ApkAdEntity nextEntity = mImageLayout.getNextEntity();
                if (nextEntity != null) {
                    mHelper.showAdView(mFrom, nextEntity, mImageLayout, this, mAdListener);
                }
            }
        } else if (id == R.getViewID(LAYOUT_XML, "btn_more")) {
            // Opens the app wall with a null argument.
            mHelper.showAppWall(null);
        }
    }

    @Override
    protected AdListener getAdListener() {
        return mAdListener;
    }

    @Override
    protected void getAdFailed() {
        if (mAdListener != null) {
            mAdListener.onNoAd();
        }
    }

    @Override
    protected boolean getAdSuccess(RequestAdResultEntity adResult) {
        // Needs a helper and a non-empty list. The whole list is kept in the widget for the next
        // button, and entry 0 is shown first.
        boolean result = false;
        if (mHelper != null && adResult != null && adResult.getEntityList() != null
                && adResult.getEntityList().size() > 0) {
            this.mImageLayout.setEntityList(adResult.getEntityList());
            mHelper.showAdView(mFrom, adResult.getEntityList().get(0), this.mImageLayout, this, mAdListener);
            result = true;
        } else {
            getAdFailed();
        }
        return result;
    }

    @Override
    protected AdType getAdType() {
        return AdType.overlay;
    }

    @Override
    protected void addExtraHttpParams(AbsAdRequestParams params) {

    }

    @Override
    protected boolean parserHttpAd(JSONArray jsonArray, RequestAdResultEntity entity, boolean isPreload) {
        boolean result = false;
        if (jsonArray != null && entity != null) {
            try {
                // A parse error is printed and leaves the entity list unset, so false is returned;
                // null input also returns false without touching the entity.
                List<ApkAdEntity> listInterAd = SDKEntityParserUtil.instanceListInterAdFromJsonArray(jsonArray, mFrom, this.mContext);
                entity.setEntityList(listInterAd);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void clearData() {
        if (this.mImageLayout != null) {
            this.mImageLayout.clearData();
        }
    }

    /**
     * The image click handler reads this field on every click, so a replacement takes effect at
     * the next click.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected void showNativeAd() {

    }
}
