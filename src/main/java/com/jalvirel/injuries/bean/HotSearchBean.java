/*
 * Holds one stored search keyword: a row id and its text.
 */
package com.jalvirel.injuries.bean;

/**
 * One stored search keyword (table hotsearch).
 */
public class HotSearchBean {
	private int id;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
