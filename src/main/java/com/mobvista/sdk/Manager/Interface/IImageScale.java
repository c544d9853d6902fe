/*
 * Lets code ask a view for the scale of its ad image.
 */
package com.mobvista.sdk.Manager.Interface;

/**
 * A view showing an ad image, giving the scale at which the image is drawn.
 */
public interface IImageScale {
	float getScale();
}
