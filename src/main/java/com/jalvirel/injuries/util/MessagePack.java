/*
 * Serializable result holder of the type that OnBaseListener.onSuccess receives, carrying a
 * numeric code, a message and a detail message, a Mac string, and payload text as JSON and XML.
 * Each field has a plain getter and setter with no checks.
 */
package com.jalvirel.injuries.util;

import java.io.Serializable;

public class MessagePack  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int getCode() {
		return Code;
	}
	public String getDetailMessage() {
		return DetailMessage;
	}
	public void setDetailMessage(String detailMessage) {
		DetailMessage = detailMessage;
	}
	public String getJsonData() {
		return JsonData;
	}
	public void setJsonData(String jsonData) {
		JsonData = jsonData;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getMac() {
		return Mac;
	}
	public void setMac(String mac) {
		Mac = mac;
	}
	public String getXmlData() {
		return XmlData;
	}
	public void setXmlData(String xmlData) {
		XmlData = xmlData;
	}
	/**
	 * Stays -1 until setCode is called.
	 */
	private int Code = -1;
	private String DetailMessage;
	private String JsonData;
	private String Message;
	private String Mac;
	private String XmlData;

}
