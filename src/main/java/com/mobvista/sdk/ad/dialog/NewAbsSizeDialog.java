/*
 * Gives dialogs no title bar in both constructors and lets subclasses size the window as fractions
 * of the default display.
 */
package com.mobvista.sdk.ad.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mobvista.base.BaseWorkerDialog;

public class NewAbsSizeDialog extends BaseWorkerDialog {
	public NewAbsSizeDialog(Context context, int theme) {
		super(context, theme);
		// requestWindowFeature must come before any content is set, which is why it sits in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public NewAbsSizeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * A ratio of exactly 1 gives MATCH_PARENT; any other ratio scales the display size and
	 * truncates, e.g. 0.8 on a 1080 px wide display gives 864 px. Alpha is fully opaque and
	 * dimAmount 0 leaves the content behind undimmed.
	 */
	protected void setSizeAndPosition(double width, double height) {
		
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		if (height == 1){
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}else{
			layoutParams.height = (int) (display.getHeight() * height);
		}
		if (width == 1){
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = (int) (display.getWidth() * width);
		}
		layoutParams.alpha = 1.0f;
		layoutParams.dimAmount = 0f;
		
		getWindow().setAttributes(layoutParams);
	}
	
}
