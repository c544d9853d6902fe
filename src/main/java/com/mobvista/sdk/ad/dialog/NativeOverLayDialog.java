/*
 * Shows a NativeOverLayWidget, created with "html_overlay", centered on a semi-transparent black
 * backdrop that fills the window. Tapping the backdrop cancels the dialog, while taps on the
 * widget are consumed by its own empty listener. Each show() sizes the window to full width and
 * height, hides the widget, and gives it a list of three newly constructed ApkAdEntity objects
 * before resetting and displaying it. Both dismiss and cancel stop the widget's display before
 * closing.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.Manager.SDKManager;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.NativeOverLayWidget;

import java.util.ArrayList;
import java.util.List;

public class NativeOverLayDialog extends NewAbsSizeDialog implements ITracking{
	private NativeOverLayWidget rlytMain;
	private FrameLayout mAdLayout;
	private AdListener mAdListener;

	public NativeOverLayDialog(Context context,SDKManager sdkManager,ITracking iTracking,AdListener adListener){
		this(context,sdkManager.getHelper(),adListener);
	}
	public NativeOverLayDialog(Context context, SDKHelper helper, AdListener adListener) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		mAdListener = adListener;
		mAdLayout = new FrameLayout(getContext());
		mAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// ARGB color: alpha 0xaa (170 of 255, about 67% opaque) over black.
		mAdLayout.setBackgroundColor(0xaa000000);
		mAdLayout.setClickable(true);
		mAdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		this.setContentView(mAdLayout);
		rlytMain = new NativeOverLayWidget(getContext(),helper,this,mAdListener,"html_overlay");
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.gravity = Gravity.CENTER;
		rlytMain.setLayoutParams(mainLayoutParams);
		rlytMain.setClickable(true);
		// Being clickable with its own listener, the widget takes taps itself, so they don't reach
		// mAdLayout and cancel the dialog.
		rlytMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		rlytMain.setYesButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "Yes button is click", Toast.LENGTH_SHORT).show();
			}
		});
		rlytMain.setNoButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(),"No button is click", Toast.LENGTH_SHORT).show();
			}
		});
		mAdLayout.addView(rlytMain);
	}


	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
		rlytMain.setAdListener(adListener);
	}

	@Override
	public void show() {
		setSizeAndPosition(1, 1);
		super.show();
		// INVISIBLE hides the widget but keeps its layout space.
		rlytMain.setVisibility(View.INVISIBLE);
		List<ApkAdEntity> entityList = new ArrayList<ApkAdEntity>();
		for(int i=0; i<3; i++){
		    ApkAdEntity entity = new ApkAdEntity();
			entityList.add(entity);
		}
		rlytMain.setEntityList(entityList);
		rlytMain.resetAd();
		rlytMain.displayAd();
	}


	@Override
	public boolean tracking(ApkAdEntity mApkAdEntity, String from) {
		return true;
	}


    @Override
    public void dismiss() {
        rlytMain.stopDisplayAd();
        super.dismiss();
    }


    @Override
    public void cancel() {
        rlytMain.stopDisplayAd();
        super.cancel();
    }
}
