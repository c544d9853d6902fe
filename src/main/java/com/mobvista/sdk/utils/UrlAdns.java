/*
 * Each getter builds its string from constants on every call. The ad and settings URLs share
 * API_HOST, so changing that one constant moves both, while the icon host is written inline.
 */
package com.mobvista.sdk.utils;

/**
 * The ad service's URLs. Every host sits under the reserved .example domain; a run points them at
 * its server with the JVM's http.proxyHost / http.proxyPort.
 */
public class UrlAdns {

	private static final String API_HOST = "http://api.adsdk.example";

	/** The ad request (AdHttpTask). */
	public static String getAdUrl() {
		return API_HOST + "/api/ad";
	}

	/** The server-settings request (AnimationHttpTask). */
	public static String getServerCommUrl() {
		return API_HOST + "/api/setting";
	}

	/** The built-in floating icon image, used when the server names none. */
	public static String getFloatWallUrl() {
		return "http://img.adsdk.example/img/floaticon.png";
	}
}
