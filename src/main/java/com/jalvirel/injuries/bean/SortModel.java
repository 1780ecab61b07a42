/*
 * Holds one city or area row of the area picker, with an id and name for both the area and the
 * city, and the index letter used to group and sort the rows.
 */
package com.jalvirel.injuries.bean;

/**
 * One city or area row of the area picker, with its index letter.
 */
public class SortModel {
	private String areaname;
	private String areaID;
	private String cityname;
	private String cityID;
	/**
	 * The index letter under which this row is grouped.
	 */
	private String sortLetters;

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
