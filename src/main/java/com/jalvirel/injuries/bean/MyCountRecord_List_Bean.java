/*
 * Carries five String values from one calculation record (GUID, LoginID, ParamContent, CalResult,
 * Title), each stored and returned unchanged by its accessor pair.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class MyCountRecord_List_Bean implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String GUID;	//参数计算GUID
	private String LoginID;//参数计算产生人
	private String ParamContent;
	private String CalResult;//参数计算结果
	private String Title;
	
	
	/**
	 * Both leading letters are capitals, so introspection sees this pair as property GUID, not
	 * gUID.
	 */
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getParamContent() {
		return ParamContent;
	}
	public void setParamContent(String paramContent) {
		ParamContent = paramContent;
	}
	public String getCalResult() {
		return CalResult;
	}
	public void setCalResult(String calResult) {
		CalResult = calResult;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	

}
