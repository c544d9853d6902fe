/*
 * Plain holder for one CrashLog row; id stays 0 until the row is read back from the database.
 */
package com.mobvista.framework.agent.entity;

/**
 * A stored crash report: its row id and the crash text.
 */
public class CrashLog {
	private int id;
	private String log;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
