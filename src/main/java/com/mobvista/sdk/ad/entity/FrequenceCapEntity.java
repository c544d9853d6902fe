/*
 * A plain holder of counts and caps for one campaign in one placement, with getters and setters
 * and no checks. Every field starts at 0 or null until set. The counts and their caps sit side by
 * side, so comparing displayCount with fcCount, or clickCount with fcClickCount, is left to the
 * code that reads the row.
 */
package com.mobvista.sdk.ad.entity;

/**
 * A row of FrequenceCap: displays and clicks of a campaign in a placement (from), with the caps
 * fcCount (displays) and fcClickCount (clicks) and the time tc the row was made.
 */
public class FrequenceCapEntity {
	private long campaignId;
	private String from;
	private long displayCount;
	private long clickCount;
	private long fcCount;
	private long fcClickCount;
	private long tc;

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getDisplayCount() {
		return displayCount;
	}

	public void setDisplayCount(long displayCount) {
		this.displayCount = displayCount;
	}

	public long getClickCount() {
		return clickCount;
	}

	public void setClickCount(long clickCount) {
		this.clickCount = clickCount;
	}

	public long getFcCount() {
		return fcCount;
	}

	public void setFcCount(long fcCount) {
		this.fcCount = fcCount;
	}

	public long getFcClickCount() {
		return fcClickCount;
	}

	public void setFcClickCount(long fcClickCount) {
		this.fcClickCount = fcClickCount;
	}

	public long getTc() {
		return tc;
	}

	public void setTc(long tc) {
		this.tc = tc;
	}
}
