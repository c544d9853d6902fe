/*
 * Adds the banner's width and height, kept as the text the server sent rather than as numbers.
 */
package com.mobvista.sdk.ad.entity;

/**
 * A banner ad with the size of its banner image as the server gives it.
 */
public class BannerAdEntity extends ApkAdEntity {
	private String bannerwidth;
	/**
	 * The spelling "hight" is used by the accessors too.
	 */
	private String bannerhight;

	public String getBannerwidth() {
		return bannerwidth;
	}

	public void setBannerwidth(String bannerwidth) {
		this.bannerwidth = bannerwidth;
	}

	public String getBannerhight() {
		return bannerhight;
	}

	public void setBannerhight(String bannerhight) {
		this.bannerhight = bannerhight;
	}
}
