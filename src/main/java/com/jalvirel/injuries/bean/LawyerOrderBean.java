/*
 * Holds one lawyer order as serializable mutable fields: buyer and lawyer ids, the lawyer's name,
 * product details and amount, callback and message text, state, payment data, creation, payment
 * and finish times, plus a nickname and image path. Each accessor only reads or writes its own
 * field, so no value is derived or validated, and the state code and state name must be set
 * together by callers.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class LawyerOrderBean implements Serializable{
	/**
	 * The fixed version 1 lets Java serialization accept streams written before compatible field
	 * additions or removals, which read back as defaults or are skipped.
	 */
	private static final long serialVersionUID = 1L;
	private int Series;
	private String OrderNo;
	private String LoginID;
	/**
	 * Spelled LawID, so its JavaBeans property is "lawID", whereas ConsultOrderBean exposes
	 * "lawId"; a case-sensitive copy by property name between the two will not match this field.
	 */
	private String LawID;
	private String LawName;
	private String OrderType;
	private int ProductSeries;
	private String ProductName;
	private String ProductDetail;
	/**
	 * Amount is a double, so totals pick up binary rounding, for example 0.1 + 0.2 yields
	 * 0.30000000000000004.
	 */
	private double Amount;
	private String CallBack;
	private String Msg;
	private int StateID;
	private String StateName;
	private String Remark;
	private String PayType;
	private String PayInfo;
	/**
	 * All times here are raw strings with no parsing, so nothing enforces that payment or finish
	 * times come after creation.
	 */
	private String CreateDateTime;
	private String PayDateTime;
	private String LawyerFinishDateTime;
	private String NickName;
	private String imgPath;
	
	public int getSeries() {
		return Series;
	}
	public void setSeries(int series) {
		Series = series;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getLawID() {
		return LawID;
	}
	public void setLawID(String lawID) {
		LawID = lawID;
	}
	public String getLawName() {
		return LawName;
	}
	public void setLawName(String lawName) {
		LawName = lawName;
	}
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	public int getProductSeries() {
		return ProductSeries;
	}
	public void setProductSeries(int productSeries) {
		ProductSeries = productSeries;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getProductDetail() {
		return ProductDetail;
	}
	public void setProductDetail(String productDetail) {
		ProductDetail = productDetail;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getCallBack() {
		return CallBack;
	}
	public void setCallBack(String callBack) {
		CallBack = callBack;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public int getStateID() {
		return StateID;
	}
	public void setStateID(int stateID) {
		StateID = stateID;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String stateName) {
		StateName = stateName;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getPayType() {
		return PayType;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
	public String getPayInfo() {
		return PayInfo;
	}
	public void setPayInfo(String payInfo) {
		PayInfo = payInfo;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getPayDateTime() {
		return PayDateTime;
	}
	public void setPayDateTime(String payDateTime) {
		PayDateTime = payDateTime;
	}
	public String getLawyerFinishDateTime() {
		return LawyerFinishDateTime;
	}
	public void setLawyerFinishDateTime(String lawyerFinishDateTime) {
		LawyerFinishDateTime = lawyerFinishDateTime;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
