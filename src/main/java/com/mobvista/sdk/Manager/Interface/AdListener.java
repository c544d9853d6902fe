/*
 * Listener through which the SDK reports a shown ad's click, close, show, error and no-fill
 * events.
 */
package com.mobvista.sdk.Manager.Interface;

import com.mobvista.sdk.ad.entity.MsgEntity;

/**
 * Events of a shown ad, reported to the publisher.
 */
public interface AdListener {
	void onAdClick();

	void onAdClose();

	void onAdError(MsgEntity msg);

	void onAdShow();

	void onNoAd();
}
