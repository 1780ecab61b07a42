/*
 * Plain getter/setter holder for four string values (type code, law number, HTML path and PrvID),
 * with no checks or defaults beyond null.
 */
package com.jalvirel.injuries.bean;

public class StandardBean {
	private String TypeCode;
	private String LawNo;
	private String HtmlPath;
	private String PrvID;
	public String getPrvID() {
		return PrvID;
	}
	public void setPrvID(String prvID) {
		PrvID = prvID;
	}
	public String getTypeCode() {
		return TypeCode;
	}
	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}
	public String getLawNo() {
		return LawNo;
	}
	public void setLawNo(String lawNo) {
		LawNo = lawNo;
	}
	public String getHtmlPath() {
		return HtmlPath;
	}
	public void setHtmlPath(String htmlPath) {
		HtmlPath = htmlPath;
	}
	
	
}
