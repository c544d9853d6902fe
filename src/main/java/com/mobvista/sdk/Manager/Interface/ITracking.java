/*
 * Callback that records an ad impression for a placement.
 */
package com.mobvista.sdk.Manager.Interface;

import com.mobvista.sdk.ad.entity.ApkAdEntity;

/**
 * Records the impression of an ad shown for a placement; true when it was accepted.
 */
public interface ITracking {
	boolean tracking(ApkAdEntity entity, String from);
}
