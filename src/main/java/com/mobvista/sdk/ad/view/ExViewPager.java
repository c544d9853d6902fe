/*
 * A ViewPager that reports each touch-down to an optional listener and otherwise behaves as usual.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that tells its OnTouchDownListener of each touch-down on it or its pages.
 */
public class ExViewPager extends ViewPager {

	public interface OnTouchDownListener {
		void onTouchDown(ExViewPager view, MotionEvent ev);
	}

	private OnTouchDownListener mOnTouchDownListener;

	public ExViewPager(Context context) {
		super(context);
	}

	public ExViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchDownListener(OnTouchDownListener listener) {
		mOnTouchDownListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mOnTouchDownListener != null) {
			// The listener runs before the pager or its pages see the event. It cannot consume the
			// event, and the return value stays the pager's own.
			mOnTouchDownListener.onTouchDown(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
