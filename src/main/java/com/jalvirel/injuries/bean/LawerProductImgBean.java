/*
 * Holds one product image record as a serializable set of four fields: an int series number, an
 * image path string, a remark and a creation time string, each read and written only through its
 * own accessor.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class LawerProductImgBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int Series;
	private String ImgNamePath;
	private String Remark;
	private String CreateDateTime;
	public int getSeries() {
		return Series;
	}
	public void setSeries(int series) {
		Series = series;
	}
	public String getImgNamePath() {
		return ImgNamePath;
	}
	public void setImgNamePath(String imgNamePath) {
		ImgNamePath = imgNamePath;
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
	
}
