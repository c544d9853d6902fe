/*
 * Draws the icon image plus a red circle in its top right corner while the last click RedotPref
 * recorded is more than a day old. Whether the dot shows is decided once, in the constructor, and
 * after that only removeRedot can turn it off.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.mobvista.sdk.utils.RedotPref;

/**
 * The floating icon: an image with a red dot in its top right corner while it has not been
 * clicked for a day. removeRedot (on a click) clears the dot and keeps the click time in
 * RedotPref.
 */
public class FloatIconView extends ImageView {
	private static final long REDOT_INTERVAL = 24 * 60 * 60 * 1000;

	private boolean mShowRedot;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatIconView(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
		long clickTime = new RedotPref(context).getClickTime();
		mShowRedot = System.currentTimeMillis() - clickTime > REDOT_INTERVAL;
	}

	public void removeRedot() {
		new RedotPref(getContext()).putClickTime(System.currentTimeMillis());
		if (mShowRedot) {
			mShowRedot = false;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowRedot) {
			// An eighth of the shorter side, so a 64×48 view gets radius 6, centred at (58, 6),
			// touching the top and right edges.
			float radius = Math.min(getWidth(), getHeight()) / 8f;
			canvas.drawCircle(getWidth() - radius, radius, radius, mPaint);
		}
	}
}
