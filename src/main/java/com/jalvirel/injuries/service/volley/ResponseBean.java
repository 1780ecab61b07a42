/*
 * Has only getters and a no-argument constructor, so values can arrive only by reflection such as
 * Gson's. Gson matches JSON keys to these field names exactly as written, capitals included.
 */
package com.jalvirel.injuries.service.volley;

/**
 * Envelope of every server reply; JsonData and XmlData carry JSON text.
 */
public class ResponseBean {
	private String Code;
	private String Message;
	private String DetailMessage;
	private String JsonData;
	private String XmlData;
	private String Mac;

	public ResponseBean() {
	}

	public String getCode() {
		return Code;
	}

	public String getMessage() {
		return Message;
	}

	public String getDetailMessage() {
		return DetailMessage;
	}

	public String getJsonData() {
		return JsonData;
	}

	public String getXmlData() {
		return XmlData;
	}

	public String getMac() {
		return Mac;
	}
}
