/*
 * Holds one chat record as plain mutable state: a numeric Id, string identifiers, question and
 * reply text, their times, four separate image or picture path strings, and two int codes. Each
 * accessor only reads or writes its own field, so nothing is checked or derived and callers fill
 * the record field by field. Unlike the order beans, it does not implement Serializable.
 */
package com.jalvirel.injuries.bean;

public class ChatDataBean {
	/**
	 * The JavaBeans property derived from getId/setId is "id", not the field's own spelling "Id",
	 * so tools that bind by property name and tools that read fields directly see different names.
	 */
	private int Id;
	private String Series;
	private String loginID;
	private String Question;
	private String Reply;
	/**
	 * Times are kept as raw strings; no format is parsed or enforced, and nothing checks that a
	 * reply time comes after the create time.
	 */
	private String CreateDateTime;
	private String ReplyDateTime;
	private String ReplyPersonID;
	private String ReplyName;
	private String ImgPath;
	private String QuType;
	/**
	 * The ints here start at 0 until set, and getDType keeps the property name "DType" because its
	 * first two letters are capitals.
	 */
	private int DType;
	private String picPath;
	private String picPath1;
	private String picPath2;
	private int sendState;

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getSeries() {
		return Series;
	}
	public void setSeries(String series) {
		Series = series;
	}
	public String getLoginID() {
		return loginID;
	}
	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}
	public String getQuestion() {
		return Question;
	}
	public void setQuestion(String question) {
		Question = question;
	}
	public String getReply() {
		return Reply;
	}
	public void setReply(String reply) {
		Reply = reply;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getReplyDateTime() {
		return ReplyDateTime;
	}
	public void setReplyDateTime(String replyDateTime) {
		ReplyDateTime = replyDateTime;
	}
	public String getReplyPersonID() {
		return ReplyPersonID;
	}
	public void setReplyPersonID(String replyPersonID) {
		ReplyPersonID = replyPersonID;
	}
	public String getReplyName() {
		return ReplyName;
	}
	public void setReplyName(String replyName) {
		ReplyName = replyName;
	}
	public String getImgPath() {
		return ImgPath;
	}
	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getQuType() {
		return QuType;
	}
	public void setQuType(String quType) {
		QuType = quType;
	}
	public int getDType() {
		return DType;
	}
	public void setDType(int dType) {
		DType = dType;
	}
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public String getPicPath1() {
		return picPath1;
	}
	public void setPicPath1(String picPath1) {
		this.picPath1 = picPath1;
	}
	public String getPicPath2() {
		return picPath2;
	}
	public void setPicPath2(String picPath2) {
		this.picPath2 = picPath2;
	}
}
