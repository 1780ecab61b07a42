/*
 * Carries one saved entry as plain mutable fields: an int ID, content and type code strings, a
 * region number, a title, an HTML path, a section name, a remark, a sort value, and who created or
 * last updated it and when. Each accessor touches only its own field, with no validation, and the
 * class does not implement Serializable.
 */
package com.jalvirel.injuries.bean;

public class CollectionBean {
	private int ID;
	private String ContentType;
	private String TypeCode;
	/**
	 * RegionID is a float, which holds whole numbers exactly only up to 16,777,216; for example
	 * setRegionID(16777217) reads back as 16777216.0.
	 */
	private float RegionID;
	private String LawTitle;
	private String htmlPath;
	private String SectionName;
	private String Remark;
	/**
	 * OrderBy defaults to 0, so entries never given a value all share the same sort key.
	 */
	private int OrderBy;
	private String CreateDateTime;
	private String UpdateDateTime;
	private String CreatePersonID;
	private String UpdatePersonID;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	public String getTypeCode() {
		return TypeCode;
	}
	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}
	public float getRegionID() {
		return RegionID;
	}
	public void setRegionID(float regionID) {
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
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getOrderBy() {
		return OrderBy;
	}
	public void setOrderBy(int orderBy) {
		OrderBy = orderBy;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getUpdateDateTime() {
		return UpdateDateTime;
	}
	public void setUpdateDateTime(String updateDateTime) {
		UpdateDateTime = updateDateTime;
	}
	public String getCreatePersonID() {
		return CreatePersonID;
	}
	public void setCreatePersonID(String createPersonID) {
		CreatePersonID = createPersonID;
	}
	public String getUpdatePersonID() {
		return UpdatePersonID;
	}
	public void setUpdatePersonID(String updatePersonID) {
		UpdatePersonID = updatePersonID;
	}
	
}
