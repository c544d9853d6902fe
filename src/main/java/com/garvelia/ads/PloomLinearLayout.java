/*
 * A LinearLayout that reports every size change to a single listener, so code that sizes a banner
 * can follow the container's real width and height.
 */
package com.garvelia.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The banner container: a LinearLayout that tells its listener each new size.
 */
public class PloomLinearLayout extends LinearLayout {

	public interface OnPloomViewChanged {
		void onResized(int w, int h);
	}

	private OnPloomViewChanged onPloomViewChanged;

	public PloomLinearLayout(Context context) {
		super(context);
	}

	public PloomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPloomViewChangedListener(OnPloomViewChanged listener) {
		onPloomViewChanged = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener runs after the superclass has handled the change, on every size change
		// including the first one from 0x0. Setting a new listener replaces the old one, and null
		// stops the reports.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onPloomViewChanged != null) {
			onPloomViewChanged.onResized(w, h);
		}
	}
}
