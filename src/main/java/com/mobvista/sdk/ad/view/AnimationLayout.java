/*
 * Builds a layer that plays a frame animation and opens the ad wall on a tap. The constructor adds
 * one ImageView pinned bottom-right and unpacks the type's frame archive into an
 * AnimationDrawable. It starts that animation and attaches a click handler. The handler creates an
 * SDKHelper on the first tap and keeps it for later taps.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.view.animation.MobvistaParserAnimationList;
import com.mobvista.sdk.utils.SDKUtils;
import com.mobvista.sdk.utils.enumjar.AnimationType;

/**
 * A full-size layer playing the frame animation of an AnimationType in a small view at its bottom
 * right. A tap on that view opens the ad wall for placement SDKUtils.FROM_ANIMATION; the layer
 * itself takes no touches, so they reach the views below.
 */
public class AnimationLayout extends RelativeLayout {
	/** Class-path frame archive of a type: ARCHIVE_PREFIX + type name + ".zip". */
	private static final String ARCHIVE_PREFIX = "/mvsdk/res/raw/mobvista_";
	/** Folder under the files dir its frames are unpacked to: DECODE_DIR_PREFIX + type name. */
	private static final String DECODE_DIR_PREFIX = "mvsdk/anim/";

	private SDKHelper mHelper;

	public AnimationLayout(Context context, AnimationType type) {
		super(context);
		ImageView animView = new ImageView(context);
		// The margin is 16 dp in pixels: with density 2.0 it is 32 px on every side of the
		// animation view.
		int margin = (int) (16 * getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(margin, margin, margin, margin);
		addView(animView, lp);

		// For a type named T the archive read is /mvsdk/res/raw/mobvista_T.zip and the unpack
		// folder is mvsdk/anim/T, so each type keeps its frames apart.
		AnimationDrawable animation = new MobvistaParserAnimationList(context).decodeBitmapsToAnimationDrawable(
				getClass().getResourceAsStream(ARCHIVE_PREFIX + type.name() + ".zip"),
				DECODE_DIR_PREFIX + type.name(), context);
		// When no drawable could be built the view stays empty, but the click handler below is
		// still attached.
		if (animation != null) {
			animView.setImageDrawable(animation);
			animation.start();
		}
		animView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHelper == null) {
					mHelper = new SDKHelper(getContext());
				}
				mHelper.showFloatIconAd(null, false, SDKUtils.FROM_ANIMATION, null, getContext());
			}
		});
	}
}
