/*
 * A two-field holder linking a campaign id to a package name, with no checks: pkgName may stay
 * null and campaignId defaults to 0.
 */
package com.mobvista.sdk.ad.entity;

/**
 * A row of FrequenceID: the package a campaign promotes.
 */
public class FrequenceIDEntity {
	private long campaignId;
	private String pkgName;

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
