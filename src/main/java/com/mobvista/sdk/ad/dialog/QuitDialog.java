/*
 * Quit variant of the overlay dialog, which closes itself and then sends a back press to the host
 * activity. The constructor keeps the context as the host only when it is an Activity. The
 * dialog's back press, both download callbacks, the page's jsExit call and the native no button
 * all end in jsExit.
 */
package com.mobvista.sdk.ad.dialog;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.ad.common.SDKHelper;

/**
 * 退出对话框，关闭时同时回退宿主Activity
 */
public class QuitDialog extends OverLayDialog {

	public QuitDialog(Context context, AdListener mListener,SDKHelper helper) {
        super(context, mListener, helper, "quit_overlay");
        if(context!=null&&context instanceof Activity)
        	setActivity((Activity)context);
	}

    @JavascriptInterface
    public void jsExit() {
        jsDismiss();
        // onBackPressed is posted to the activity's UI thread because jsExit can be called on the
        // web view's JavaScript thread; without an Activity, only the dialog closes.
        if(mActivity!=null)
        mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mActivity.onBackPressed();
			}
			
		});
    }

    @Override
    public void onBackPressed() {
        jsExit();
    }

    @Override
    public void onUnlocalDownload() {
        jsExit();
    }

    @Override
    public void onLocalDownload() {
        jsExit();
    }

    @Override
    protected void onCancelBtnClick() {
        super.onCancelBtnClick();
        // The parent dismisses first; onBackPressed then leads to jsExit, which dismisses again
        // before backing out of the activity.
        onBackPressed();
    }
}
