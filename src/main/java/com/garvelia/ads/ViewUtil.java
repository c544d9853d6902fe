/*
 * Converts density-independent sizes to pixels for the current display.
 */
package com.garvelia.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtil {

	/**
	 * dp to pixels at the display's density (160 dpi is 1:1).
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Float division keeps fractional ratios, and the result is not rounded. Example: at 240
		// dpi, 10 dp gives 10 × 1.5 = 15.0 px.
		return dp * (metrics.densityDpi / 160f);
	}
}
