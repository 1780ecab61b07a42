/*
 * Holds one order's values as plain fields, each behind a getter and setter that store and return
 * exactly what they receive. The bean pairs codes with display text, such as StateID with
 * StateName and ProductSeries with ProductName and ProductDetail. Each half is kept separately, so
 * changing one leaves the other unchanged until it too is set. Time fields are free-form Strings
 * and Amount is a double; nothing here formats, parses or rounds them.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	private int Series	;				//编号
	private String OrderNo	;				//订单编号
	private String LoginID	;				//下单人账号
	private String LawID	;
	private String LawName	;				//律师|法团名称
	private String OrderType	;				//订单类型
	/**
	 * ProductSeries is an int, so an order with no product set reports 0 rather than null.
	 */
	private int ProductSeries	;				//产品对应产品Series
	private String ProductName	;				//产品名称
	private String ProductDetail	;				//产品描述
	private double Amount			;	//金额
	/**
	 * CallBack is held as a plain String; the bean does not check its form.
	 */
	private String CallBack	;				//支付异步返回URL
	private String Msg	;				//页信息
	private int StateID	;				//状态
	private String StateName	;				//状态名称
	private String Remark	;				//备注
	private String PayType	;				//支付类型
	private String PayInfo	;				//支付结果信息
	private String CreateDateTime	;				//创建日期
	/**
	 * The time fields are filled independently. For example, CreateDateTime can be set while
	 * PayDateTime and LawyerFinishDateTime still read null.
	 */
	private String PayDateTime	;				//支付渠道返回时间
	private String LawyerFinishDateTime	;				//律师完结时间
	private String LawRegID	;				//法律编号
	private String ImgPath	;				//头像
	private String Mobile	;				//手机号
	
	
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
	public String getLawRegID() {
		return LawRegID;
	}
	public void setLawRegID(String lawRegID) {
		LawRegID = lawRegID;
	}
	public String getImgPath() {
		return ImgPath;
	}
	/**
	 * The field is ImgPath and the parameter is imgPath, so the bare assignment reaches the field.
	 * MyAccountBean's lowercase imgPath field needs this. instead.
	 */
	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	
}
