/*
 * A mutable pair with no checks; BannerAdImageLayout fills it with 400, 500 or the server's own
 * status and a short text.
 */
package com.mobvista.sdk.ad.entity;

/**
 * An error reported to AdListener.onAdError: a status code and a message.
 */
public class MsgEntity {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
