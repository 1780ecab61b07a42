/*
 * Holds String values and one int, Remind, each behind a plain accessor pair that stores and
 * returns the value unchanged. Fields are declared in two places, with ReplyPersonName below the
 * first accessors. Java member order has no effect on behaviour, and default serialization orders
 * fields by name, not by declaration. Unset Strings read null and Remind reads 0.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class ReplyPersonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String ReplyPersonID;
	private String LawId;
	private String Name;
	private String LawRegID;
	private String Intro;
	/**
	 * Remind is an int that reads 0 until set, while MCount is a String, so any arithmetic on
	 * MCount needs parsing by the caller.
	 */
	private int Remind;
	private String MCount;
	
	private String Question;
	private String Content;
	private String FromID;
	private String AskType;
	private String ContentType;
	private String CreateDateTime;
	private String ImgPath;
	
	private String Mobile;
	private String City_Name;
	private String Prv_Name;
	private String Remark;
	
	
	
	/**
	 * Introspection derives the properties prv_Name and city_Name from these accessors, keeping
	 * the underscores.
	 */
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
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	/**
	 * This field is declared after the accessors above, which Java allows; its own accessor pair
	 * follows below.
	 */
	private String ReplyPersonName;
	
	
	
	public String getReplyPersonID() {
		return ReplyPersonID;
	}
	public void setReplyPersonID(String replyPersonID) {
		ReplyPersonID = replyPersonID;
	}
	public String getReplyPersonName() {
		return ReplyPersonName;
	}
	public void setReplyPersonName(String replyPersonName) {
		ReplyPersonName = replyPersonName;
	}
	public String getQuestion() {
		return Question;
	}
	public void setQuestion(String question) {
		Question = question;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getFromID() {
		return FromID;
	}
	public void setFromID(String fromID) {
		FromID = fromID;
	}
	public String getAskType() {
		return AskType;
	}
	public void setAskType(String askType) {
		AskType = askType;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	public String getImgPath() {
		return ImgPath;
	}
	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getLawId() {
		return LawId;
	}
	public void setLawId(String lawId) {
		LawId = lawId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getLawRegID() {
		return LawRegID;
	}
	public void setLawRegID(String lawRegID) {
		LawRegID = lawRegID;
	}
	public String getIntro() {
		return Intro;
	}
	public void setIntro(String intro) {
		Intro = intro;
	}
	public int getRemind() {
		return Remind;
	}
	public void setRemind(int remind) {
		Remind = remind;
	}
	
	/**
	 * Two leading capitals make introspection name this property MCount, matching the field.
	 */
	public String getMCount() {
		return MCount;
	}
	public void setMCount(String mCount) {
		MCount = mCount;
	}
	
}
