/*
 * Serializable holder for a pushed system message: an int Series plus string title, content, type,
 * location, time, platform and target, each reached through its own getter and setter with no
 * checks.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class SysMessageBean implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after fields change; fields
	 * missing from old data come back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int Series;
	private String push_title;
	private String push_content;
	private String push_type;
	private String push_location;
	/**
	 * The push time is kept as the raw string, so no parsing or time zone handling happens here.
	 */
	private String push_time;
	private String push_platform;
	private String push_target;
	public int getSeries() {
		return Series;
	}
	public void setSeries(int series) {
		Series = series;
	}
	public String getPush_title() {
		return push_title;
	}
	public void setPush_title(String push_title) {
		this.push_title = push_title;
	}
	public String getPush_content() {
		return push_content;
	}
	public void setPush_content(String push_content) {
		this.push_content = push_content;
	}
	public String getPush_type() {
		return push_type;
	}
	public void setPush_type(String push_type) {
		this.push_type = push_type;
	}
	public String getPush_location() {
		return push_location;
	}
	public void setPush_location(String push_location) {
		this.push_location = push_location;
	}
	public String getPush_time() {
		return push_time;
	}
	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}
	public String getPush_platform() {
		return push_platform;
	}
	public void setPush_platform(String push_platform) {
		this.push_platform = push_platform;
	}
	public String getPush_target() {
		return push_target;
	}
	public void setPush_target(String push_target) {
		this.push_target = push_target;
	}
}
