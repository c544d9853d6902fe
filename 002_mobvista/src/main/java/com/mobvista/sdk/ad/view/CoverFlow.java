package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * The app wall's gallery: the selected item faces the viewer, the others turn away and step back
 * the farther they are from the centre.
 */
public class CoverFlow extends Gallery {
	private static final int MAX_ROTATION = 50;
	private static final int MAX_DEPTH = 150;

	private Camera mCamera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	/** Selects the first item, as after new data. */
	public void scrollToFirstPage() {
		if (getCount() > 0) {
			setSelection(0);
		}
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = child.getWidth();
		if (childWidth == 0) {
			return false;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + childWidth / 2;
		float offset = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		mCamera.save();
		mCamera.translate(0, 0, MAX_DEPTH * Math.abs(offset));
		mCamera.rotateY(MAX_ROTATION * offset);
		Matrix matrix = t.getMatrix();
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
