/*
 * Holds one entry of account activity as plain fields. It carries the acting LoginID, an action
 * type code and name, an order number, a double Amount, a creation time and a remark. It also
 * carries FromLoginID, StateID, CardNo, PersonName and CardBank, each behind a getter and setter
 * that do no checks. Accessor order need not follow field order, as Remark's pair at the end
 * shows.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class MyAccountListBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int Series	;		//编号
	private String LoginID	;		//操作人账号
	/**
	 * ActionType and ActionTypeName are separate Strings, so setting one leaves the other as it
	 * was.
	 */
	private String ActionType	;		//操作类型
	private String ActionTypeName	;		//操作类型名称
	private String OrderNo	;		//订单号
	private double  Amount;		//金额
	private String CreateDateTime	;		//创建日期
	private String Remark		;	//备注
	private String FromLoginID;			
	/**
	 * StateID is an int and reads 0 until set, while the String fields read null.
	 */
	private int StateID;			
	private String CardNo;			
	private String PersonName;			
	private String CardBank;		
	public int getSeries() {
		return Series;
	}
	public void setSeries(int series) {
		Series = series;
	}
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getActionType() {
		return ActionType;
	}
	public void setActionType(String actionType) {
		ActionType = actionType;
	}
	public String getActionTypeName() {
		return ActionTypeName;
	}
	public void setActionTypeName(String actionTypeName) {
		ActionTypeName = actionTypeName;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getFromLoginID() {
		return FromLoginID;
	}
	public void setFromLoginID(String fromLoginID) {
		FromLoginID = fromLoginID;
	}
	public String getCardNo() {
		return CardNo;
	}
	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}
	public String getPersonName() {
		return PersonName;
	}
	public void setPersonName(String personName) {
		PersonName = personName;
	}
	public String getCardBank() {
		return CardBank;
	}
	public void setCardBank(String cardBank) {
		CardBank = cardBank;
	}
	public int getStateID() {
		return StateID;
	}
	public void setStateID(int stateID) {
		StateID = stateID;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}

	
	
	
}
