/*
 * Holds six String values (LoginID, CityID, imgPath, NickName, MContent, CreateDateTime), each
 * kept exactly as given by its accessor pair.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class MyMayCustomerBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String LoginID;
	private String CityID;
	private String imgPath;
	private String NickName;
	private String MContent;
	
	private String CreateDateTime;
	
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public String getImgPath() {
		return imgPath;
	}
	/**
	 * this. is required because the lowercase field imgPath has the same name as the parameter.
	 */
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	/**
	 * With two leading capitals, introspection names this property MContent.
	 */
	public String getMContent() {
		return MContent;
	}
	public void setMContent(String mContent) {
		MContent = mContent;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	
}
