/*
 * Callbacks from an IPlugin about one request. reqCode is the code that was passed to the load or
 * show call, and MobvistaAd uses it to find the AdListener to notify.
 */
package com.mobvista.cloud.core;

/**
 * Events of a plug-in, each with the request code, plug-in name, ad type and unit id.
 */
public interface IPlugingListener {
	void onAdClick(long reqCode, String pluginName, String adType, String unitID);

	void onAdClose(long reqCode, String pluginName, String adType, String unitID);

	void onAdFailToLoad(long reqCode, String pluginName, String adType, String unitID);

	void onAdLoaded(long reqCode, String pluginName, String adType, String unitID);

	void onAdShow(long reqCode, String pluginName, String adType, String unitID);
}
