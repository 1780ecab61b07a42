/*
 * Serializable data holder for a result record: each property is a private field exposed through a
 * plain getter and setter, with no validation or derived values.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class ResultBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ID and id are two separate int fields that differ only in case. getID/setID reach this one
	 * and getId/setId reach the other, so callers must use the matching pair.
	 */
	private int ID;
	private String Detail;
	private String LawTitle;
	private String htmlPath;
	private String SectionName;
	private int id;
	private String loginid;
	private String InjuryLevel,RegionID;

	public String getInjuryLevel() {
		return InjuryLevel;
	}

	public void setInjuryLevel(String injuryLevel) {
		InjuryLevel = injuryLevel;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getRegionID() {
		return RegionID;
	}

	public void setRegionID(String regionID) {
		RegionID = regionID;
	}

	public String getLawTitle() {
		return LawTitle;
	}
	public void setLawTitle(String lawTitle) {
		LawTitle = lawTitle;
	}
	public String getHtmlPath() {
		return htmlPath;
	}
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
	public String getSectionName() {
		return SectionName;
	}
	public void setSectionName(String sectionName) {
		SectionName = sectionName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLoginid() {
		return loginid;
	}
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	
	
	
}
