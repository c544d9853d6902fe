/*
 * Adds to INativeAdWidget the two button listeners that an overlay ad's owner sets to open or
 * dismiss it.
 */
package com.mobvista.sdk.ad.view;

import android.view.View;

/**
 * A native overlay ad view with a yes (open the ad) and a no (close) button.
 */
public interface INativeOverLayWidget extends INativeAdWidget {
	void setYesButtonClickListener(View.OnClickListener l);

	void setNoButtonClickListener(View.OnClickListener l);
}
