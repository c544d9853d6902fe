/*
 * Callback reporting how a click on an ad was handled.
 */
package com.mobvista.sdk.Manager.Interface;

/**
 * Outcome of an ad click: a download started in the SDK, or the click was handled otherwise
 * (app opened, installed, browser, repeated click).
 */
public interface IDownloadType {
	void onLocalDownload();

	void onUnlocalDownload();
}
