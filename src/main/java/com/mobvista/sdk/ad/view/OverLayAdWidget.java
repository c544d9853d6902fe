/*
 * Uses the ad list and current ad that BaseAdWidget holds. getNextEntity only reads them, and
 * clearData drops both so that the next call returns null.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mobvista.sdk.ad.entity.ApkAdEntity;

/**
 * Ad view that steps through its list of ads, one shown at a time.
 */
public class OverLayAdWidget extends BaseAdWidget {

	public OverLayAdWidget(Context context) {
		super(context);
	}

	public OverLayAdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverLayAdWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The ad after the current one in the list, back to the first after the last; null for an
	 * empty list. The caller shows it (SDKHelper.showAdView makes it the current one).
	 */
	public ApkAdEntity getNextEntity() {
		if (mEntityList == null || mEntityList.isEmpty()) {
			return null;
		}
		// This is -1 when the current ad is null or not in the list, which makes the result the
		// first ad. With three ads and index 2, (2 + 1) % 3 = 0 wraps back to the first.
		int index = mEntityList.indexOf(mEntity);
		return mEntityList.get((index + 1) % mEntityList.size());
	}

	public void clearData() {
		mEntityList = null;
		mEntity = null;
	}
}
