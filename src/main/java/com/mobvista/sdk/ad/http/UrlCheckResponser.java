/*
 * A plain holder of three values with getters and setters and no checks. The URL and content type
 * stay null and the redirect count stays 0 until someone sets them.
 */
package com.mobvista.sdk.ad.http;

/**
 * Where an ad's download link ends after its redirects, and the content type found there.
 */
public class UrlCheckResponser {
	private String mUrl;
	private int mRedirectTimes;
	private String mContentType;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getRedirectTimes() {
		return mRedirectTimes;
	}

	public void setRedirectTimes(int redirectTimes) {
		mRedirectTimes = redirectTimes;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}
}
