/*
 * Plain holder for the log server's reply, filled through its setters; status is 0 until set.
 */
package com.mobvista.framework.agent.entity;

/**
 * The log server's answer: status (100 = stored) and message.
 */
public class Result {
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
