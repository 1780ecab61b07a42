/*
 * Holds one consultation order as a serializable set of fields: who placed it, which lawyer and
 * product it names, its price, state, payment details and times. Each getter and setter reads or
 * writes only its own field, so no value is derived or checked here. State id and state name, for
 * instance, are set independently and nothing keeps them in step.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class ConsultOrderBean implements Serializable{
	/**
	 * Fixing the version at 1 means Java serialization will not reject older streams over a
	 * computed hash; added fields read back as defaults and removed ones are skipped, but changing
	 * a field's type still fails on read.
	 */
	private static final long serialVersionUID = 1L;
	private int Series;//订单流水
	private String OrderNo;//订单编号
	private String LoginID;//下单人
	private String LawId;//律师编码
	private String LawName;//律师名称
	private String OrderType;//产品类型
	private int ProductSeries;//产品流水
	private String ProductName;//产品名称
	private String ProductDetail;//产品描述
	/**
	 * Amount is a binary double, so sums can drift, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double Amount;//产品价格
	private int StateID;//订单状态
	private String StateName;//状态描述
	private String Remark;//订单备注
	private String PayType;//支付方式
	private String PayInfo;//支付信息
	private String CreateDateTime;//下单时间
	private String LawyerFinishDateTime;//律师完结时间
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
	public String getLawyerFinishDateTime() {
		return LawyerFinishDateTime;
	}
	public void setLawyerFinishDateTime(String lawyerFinishDateTime) {
		LawyerFinishDateTime = lawyerFinishDateTime;
	}
	public String getPayType() {
		return PayType;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
}
