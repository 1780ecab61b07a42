/*
 * Describes one lawyer profile as serializable mutable fields: identity and registration strings,
 * firm, address, region and city names, a GPS point string, GoodAt text, image, intro, mobile,
 * join dates and page-template settings. Apart from the int template type, every field is a
 * String, and each accessor reads or writes only its own field without checks.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class LawerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String LawId;
	private String Address;
	/**
	 * Both join dates are plain strings; nothing parses them or checks that EndJoinDate falls
	 * after BeginJoinDate.
	 */
	private String BeginJoinDate;
	private String City_Name;
	private String EndJoinDate;
	private String Firm;
	/**
	 * Because the getter starts with two capitals, its JavaBeans property name stays "GPSPoint"
	 * rather than being lower-cased.
	 */
	private String GPSPoint;
	private String GoodAt;
	private String ImgPath;
	private String Intro;
	private String LawName;
	private String LawRegID;
	private String Prv_Name;
	/**
	 * Kept as a String, so a value such as "01" keeps its leading zero, which an int field would
	 * drop to 1.
	 */
	private String Prv_Num_ID;
	private String Remark;
	private String template; // 模板值
	private String Mobile;
	private String motto ; //律师寄语
	private String WorkHis ;//工作履历
	private String MemSign;
	/**
	 * tplType and template are set separately; changing one does not update the other.
	 */
	private int tplType ; //模板类型
	public String getLawName() {
		return LawName;
	}

	public void setLawName(String lawName) {
		LawName = lawName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getLawRegID() {
		return LawRegID;
	}

	public void setLawRegID(String lawRegID) {
		LawRegID = lawRegID;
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

	public String getPrv_Num_ID() {
		return Prv_Num_ID;
	}

	public void setPrv_Num_ID(String prv_Num_ID) {
		Prv_Num_ID = prv_Num_ID;
	}

	public String getPrv_Name() {
		return Prv_Name;
	}

	public void setPrv_Name(String prv_Name) {
		Prv_Name = prv_Name;
	}

	public String getCity_Name() {
		return City_Name;
	}

	public void setCity_Name(String city_Name) {
		City_Name = city_Name;
	}

	public String getLawId() {
		return LawId;
	}

	public void setLawId(String lawId) {
		LawId = lawId;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getBeginJoinDate() {
		return BeginJoinDate;
	}

	public void setBeginJoinDate(String beginJoinDate) {
		BeginJoinDate = beginJoinDate;
	}

	public String getEndJoinDate() {
		return EndJoinDate;
	}

	public void setEndJoinDate(String endJoinDate) {
		EndJoinDate = endJoinDate;
	}

	public String getFirm() {
		return Firm;
	}

	public void setFirm(String firm) {
		Firm = firm;
	}

	public String getGPSPoint() {
		return GPSPoint;
	}

	public void setGPSPoint(String gPSPoint) {
		GPSPoint = gPSPoint;
	}

	public String getGoodAt() {
		return GoodAt;
	}

	public void setGoodAt(String goodAt) {
		GoodAt = goodAt;
	}

	public String getMemSign() {
		return MemSign;
	}

	public void setMemSign(String memSign) {
		MemSign = memSign;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getMotto() {
		return motto;
	}
	
	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getWorkHis() {
		return WorkHis;
	}

	public void setWorkHis(String workHis) {
		WorkHis = workHis;
	}

	public int getTplType() {
		return tplType;
	}

	public void setTplType(int tplType) {
		this.tplType = tplType;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	

	
}
