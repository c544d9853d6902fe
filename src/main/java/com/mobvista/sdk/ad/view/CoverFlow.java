/*
 * A Gallery that adds only scrollToFirstPage.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app wall's gallery.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Selects the first item, as after new data. */
	public void scrollToFirstPage() {
		// An empty gallery is left alone, since there is no position 0 to select.
		if (getCount() > 0) {
			setSelection(0);
		}
	}
}
