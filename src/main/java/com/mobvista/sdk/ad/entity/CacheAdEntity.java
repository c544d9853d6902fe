/*
 * Value object that CacheAdManager.getCacheAd fills from one table row: content from the content
 * column, and the flag true only when resourceCached is 1.
 */
package com.mobvista.sdk.ad.entity;

/**
 * A cached ad response (the JSON data array) of one ad type and placement; resouceCached tells
 * that its HTML and images are stored too.
 */
public class CacheAdEntity {
	private String content;
	private boolean resouceCached;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isResouceCached() {
		return resouceCached;
	}

	public void setResouceCached(boolean resouceCached) {
		this.resouceCached = resouceCached;
	}
}
