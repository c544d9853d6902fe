/*
 * Plain data holder for one ad campaign. It is filled field by field through setters and read by
 * the app wall adapter and by ITracking. Subclasses add data for specific formats, such as the
 * banner size. No field is checked or derived from another here.
 */
package com.mobvista.sdk.ad.entity;

/**
 * One ad campaign as the server sends it: its image, click (download) and tracking URLs, the
 * promoted app and its frequency caps (fca: displays, fcb: clicks).
 */
public class ApkAdEntity {
	private long campaignid;
	/**
	 * The app wall adapter uses this URL both to load the image and to derive the saved file path.
	 */
	private String imgUrl;
	private String downloadUrl;
	private String trackingUrl;
	/**
	 * The impression URL, with the spelling kept in its accessors.
	 */
	private String onlyImpresson;
	private String iconUrl;
	private String packageName;
	/**
	 * Kept separate from app_name below; each has its own accessor and neither is filled from the
	 * other.
	 */
	private String appName;
	private String app_name;
	private String appDesc;
	/**
	 * Both caps are stored as received; nothing here checks or applies them.
	 */
	private int fca;
	private int fcb;

	public long getCampaignid() {
		return campaignid;
	}

	public void setCampaignid(long campaignid) {
		this.campaignid = campaignid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	/**
	 * The impression URL, hit once when the ad is first shown.
	 */
	public String getOnlyImpresson() {
		return onlyImpresson;
	}

	public void setOnlyImpresson(String onlyImpresson) {
		this.onlyImpresson = onlyImpresson;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public int getFca() {
		return fca;
	}

	public void setFca(int fca) {
		this.fca = fca;
	}

	public int getFcb() {
		return fcb;
	}

	public void setFcb(int fcb) {
		this.fcb = fcb;
	}
}
