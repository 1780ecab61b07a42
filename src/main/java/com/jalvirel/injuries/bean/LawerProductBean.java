/*
 * Holds one product offered under a lawyer id as serializable fields: name, detail, type, price,
 * image, state, remark and creation time. Each accessor reads or writes only its own field, so
 * callers fill it piece by piece and nothing is validated.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class LawerProductBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int Series;
	private String LawId;
	private String ProductName;
	private String ProductDetail;
	/**
	 * TypeID and TypeName, like StateID and StateName, are independent fields; setting a code
	 * leaves its name untouched, so callers must set both.
	 */
	private int TypeID;
	private String TypeName;
	/**
	 * ProductPrice is a double, so fractional prices carry binary rounding; 19.9, for example, is
	 * stored as the nearest double rather than exactly 19.9.
	 */
	private double ProductPrice;
	private String ProductImg;
	private int StateID;
	private String StateName;
	private String Remark;
	private String CreateDateTime;
	
	
	public int getSeries() {
		return Series;
	}
	public void setSeries(int series) {
		Series = series;
	}
	public String getLawId() {
		return LawId;
	}
	public void setLawId(String lawId) {
		LawId = lawId;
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
	public int getTypeID() {
		return TypeID;
	}
	public void setTypeID(int typeID) {
		TypeID = typeID;
	}
	public double getProductPrice() {
		return ProductPrice;
	}
	public void setProductPrice(double productPrice) {
		ProductPrice = productPrice;
	}
	public String getProductImg() {
		return ProductImg;
	}
	public void setProductImg(String productImg) {
		ProductImg = productImg;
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
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
}
