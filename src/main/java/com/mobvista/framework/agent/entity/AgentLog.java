/*
 * Plain holder for one AgentLog row. readRow fills all five fields from a cursor, while the insert
 * path sets only the four text fields and leaves id at 0 because the database assigns it.
 */
package com.mobvista.framework.agent.entity;

/**
 * A stored event: its row id and the category, action, label and value given to Agent.onEvent.
 */
public class AgentLog {
	private int id;
	private String category;
	private String action;
	private String label;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
