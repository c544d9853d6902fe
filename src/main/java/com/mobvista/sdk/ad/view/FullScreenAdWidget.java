/*
 * Full-screen ad widget that works out a display scale from a 480x320 base size (320x480 in
 * landscape) times screen density, shrinks it to fit the measure limits, and uses it to set the
 * progress bar's top margin. setProgressBarLocation runs after every measure and writes the margin
 * constants for the current orientation into static fields.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobvista.sdk.Manager.Interface.IImageScale;
import com.mobvista.sdk.utils.DeviceUtil;
import com.mobvista.sdk.utils.SDKUtils;

public class FullScreenAdWidget extends BaseAdWidget {
    protected static final float PROGRESSBAR_MARGINE_TOP_HOR = 285;
    protected static final float PROGRESSBAR_MARGINE_TOP_VER = 245;
    protected static final float PROGRESSBAR_BASE_WIDTH_HOR = 210;
    protected static final float PROGRESSBAR_BASE_HEIGHT_HOR = 19;
    protected static final float PROGRESSBAR_BASE_WIDTH_VER = 240;
    protected static final float PROGRESSBAR_BASE_HEIGHT_VER = 19;
    /**
     * Static, so every instance shares these and the last setProgressBarLocation call decides
     * their values; only process_magine_top is applied here.
     */
    protected static float process_width = PROGRESSBAR_BASE_WIDTH_HOR;
    protected static float process_height = PROGRESSBAR_BASE_HEIGHT_HOR;
    protected static float process_magine_top = PROGRESSBAR_MARGINE_TOP_HOR;
    private boolean mHasLoadImage = false;
    /**
     * Zero until the first onMeasure, so setProgressBarLocation falls back to the image view's
     * scale.
     */
    private float mScale;


    public FullScreenAdWidget(Context context) {
        super(context);
    }

    public FullScreenAdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenAdWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int movieWidth = 480;
        int movieHeight = 320;
        if (DeviceUtil.orientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            movieWidth = 320;
            movieHeight = 480;
        }

        mScale = SDKUtils.getDensityScale();
        int measuredWidth = (int) (movieWidth * mScale);
        int measuredHeight = (int) (movieHeight * mScale);
        float scaleW = 1.0f;
        float scaleH = 1.0f;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED spec sets no limit, so that dimension's factor stays 1.
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            if (measuredWidth > maximumWidth) {
                scaleW = measuredWidth / (float) maximumWidth;
            }
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.UNSPECIFIED) {
            int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (measuredHeight > maximumHeight) {
                scaleH = measuredHeight / (float) maximumHeight;
            }
        }
        // Shrinks to fit the tighter dimension. With density 2 the size is 960x640; a max width of
        // 720 gives scaleW 1.333 and the height fits, so mScale = 2 / 1.333 = 1.5.
        float scale = 1 / Math.max(scaleW, scaleH);
        mScale *= scale;
        setProgressBarLocation();
    }

    @Override
    protected void setProgressBarLocation() {
        // Landscape values are set first and replaced only for portrait, so any other orientation
        // uses the landscape values.
        process_width = PROGRESSBAR_BASE_WIDTH_HOR;
        process_height = PROGRESSBAR_BASE_HEIGHT_HOR;
        process_magine_top = PROGRESSBAR_MARGINE_TOP_HOR;
        if (DeviceUtil.orientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            process_width = PROGRESSBAR_BASE_WIDTH_VER;
            process_height = PROGRESSBAR_BASE_HEIGHT_VER;
            process_magine_top = PROGRESSBAR_MARGINE_TOP_VER;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        // This widget's fitted scale from its last onMeasure; before that, the image view's when
        // present, else the GIF view's. mProgressBar must have RelativeLayout params.
        IImageScale iScale = mImageView != null ? mImageView : mGifView;
        float scale = mScale > 0 ? mScale : iScale.getScale();
        // A non-positive scale leaves the margin unchanged.
        if (scale <= 0)
            return;
        // Example: portrait margin 245 at scale 1.5 gives a top margin of 367 px.
        params.topMargin = (int) (process_magine_top * scale);
        mProgressBar.setLayoutParams(params);
    }

    public boolean isHasLoadImage() {
        return mHasLoadImage;
    }

    public void setHasLoadImage(boolean mHasLoadImage) {
        this.mHasLoadImage = mHasLoadImage;
    }


}
