/*
 * Adds only the page address to the ad fields it inherits; it stays null until set.
 */
package com.mobvista.sdk.ad.entity;

/**
 * An ad shown as an HTML page in a web view.
 */
public class WebViewAdEntity extends ApkAdEntity {
	private String htmlUrl;

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
}
