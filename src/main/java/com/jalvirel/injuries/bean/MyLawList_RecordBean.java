/*
 * Holds a list row of ten values, nine Strings and the int CityId. Each is set and read through a
 * plain accessor pair that does no checking, and fields left unset read null, or 0 for CityId.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class MyLawList_RecordBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String LawId ;
	private String LawName ;
	private String LawRegID ;
	private String Mobile;
	private String ImgPath;
	private String Remark;
	/**
	 * CityId is an int here, whereas LevelEstimateBean and MyAccountBean keep city IDs as Strings.
	 * Copying between them needs Integer.parseInt or String.valueOf, and an unset CityId reads 0.
	 */
	private int CityId;
	private String Intro;
	private String City_Name;
	private String Prv_Name;
	
	
	public String getLawId() {
		return LawId;
	}
	public void setLawId(String lawId) {
		LawId = lawId;
	}
	public String getLawName() {
		return LawName;
	}
	public void setLawName(String lawName) {
		LawName = lawName;
	}
	public String getLawRegID() {
		return LawRegID;
	}
	public void setLawRegID(String lawRegID) {
		LawRegID = lawRegID;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getImgPath() {
		return ImgPath;
	}
	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getCityId() {
		return CityId;
	}
	public void setCityId(int cityId) {
		CityId = cityId;
	}

	public String getIntro() {
		return Intro;
	}
	public void setIntro(String intro) {
		Intro = intro;
	}
	/**
	 * Introspection derives the property city_Name from getCity_Name, keeping the underscore;
	 * Prv_Name behaves the same way.
	 */
	public String getCity_Name() {
		return City_Name;
	}
	public void setCity_Name(String city_Name) {
		City_Name = city_Name;
	}
	public String getPrv_Name() {
		return Prv_Name;
	}
	public void setPrv_Name(String prv_Name) {
		Prv_Name = prv_Name;
	}
	
}
