/*
 * Holds one calculated result line with caption, amount, detail, page path and title, plus a
 * separate key/value pair, and flattens either group into a two-slot string array for callers.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class CountResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every string starts as "" so getters return empty text, not null, until a setter is given
	 * null.
	 */
	private String Caption = "";
	private String Amt = "";
	private String AmtDetail = "";
	private String HtmlPath = "";
	private String LawTitle = "";
	
	private String Key = "";
	private String Value = "";
	
	/**
	 * Slot 0 takes AmtDetail and slot 1 takes LawTitle; a null field leaves its slot null.
	 */
	public String[] toStringAry(){
		String[] ary = new String[2];
		
		if(AmtDetail != null)
			ary[0] = this.getAmtDetail();
		
		if(LawTitle != null)
			ary[1] = this.getLawTitle();
		
		return ary;
	}
	/**
	 * Slot 1 takes Value; slot 0 gets "" when Key is non-null and stays null otherwise.
	 */
	public String[] toStringAry2(){
		String[] ary = new String[2];
		
		if(Key != null)
			ary[0] = "";
		
		if(Value != null)
			ary[1] = this.getValue();
		
		return ary;
	}
	public String getCaption() {
		return Caption;
	}
	public void setCaption(String caption) {
		Caption = caption;
	}
	public String getAmt() {
		return Amt;
	}
	public void setAmt(String amt) {
		Amt = amt;
	}
	public String getAmtDetail() {
		return AmtDetail;
	}
	public void setAmtDetail(String amtDetail) {
		AmtDetail = amtDetail;
	}
	public String getHtmlPath() {
		return HtmlPath;
	}
	public void setHtmlPath(String htmlPath) {
		HtmlPath = htmlPath;
	}
	public String getLawTitle() {
		return LawTitle;
	}
	public void setLawTitle(String lawTitle) {
		LawTitle = lawTitle;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	
}
