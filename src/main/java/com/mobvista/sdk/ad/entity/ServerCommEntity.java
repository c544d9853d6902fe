/*
 * A one-field holder filled by AnimationHttpResponse from data.float_wall_url; null when the
 * answer lacks that key.
 */
package com.mobvista.sdk.ad.entity;

/**
 * Settings the server sends: the float wall icon URL.
 */
public class ServerCommEntity {
	private String floatWallUrl;

	public String getFloatWallUrl() {
		return floatWallUrl;
	}

	public void setFloatWallUrl(String floatWallUrl) {
		this.floatWallUrl = floatWallUrl;
	}
}
