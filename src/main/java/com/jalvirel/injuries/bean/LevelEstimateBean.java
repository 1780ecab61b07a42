/*
 * Holds one record as private fields, each read and written only through its own getter and
 * setter. No accessor validates, derives or links fields. Every date-time field is a String, so
 * whatever text a caller sets comes back unchanged and no format is checked. The class is
 * Serializable with a fixed serialVersionUID of 1L. Because the UID is fixed, streams written
 * before a compatible field change still read back, and a newly added field reads as its default.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class LevelEstimateBean implements Serializable
{
	/**
	 * Fixed at 1L, so the UID never signals a change. A field that is removed is skipped on read,
	 * but an incompatible type change makes default deserialization of older streams fail.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The int fields (Series, Pointer, EvalPointer, Rate) start at 0 rather than null. A record
	 * where one of them was never set cannot be told apart from one set to 0. The String fields
	 * start at null.
	 */
	private int Series;				//编号
	private String BillID;				//订单编号
	private int Pointer;				//指针（区别哪个模块）
	private String LoginID;
	private String RegionID;			//地区编号
	private String RegionName;			//地区名称
	private String Age;					//年龄
	private String MedicalRecord;		//病历
	private String MedicalReport;		//检验报告
	private String CTOrX;				//CT或X片
	private String HisSummary;			//病史述略
	private String Remark;				//备注
	/**
	 * StatusCode and StatusName are set separately, and nothing here keeps the name in step with
	 * the code.
	 */
	private String StatusCode;			//状态
	private String StatusName;			//状态名称
	private String LawRegID;			//指定法律
	/**
	 * The accept, eval and close groups each record an ID, a real name and a date-time through
	 * separate setters. None of these setters fills or checks the others.
	 */
	private String AcceptLoginID;		//接收人
	private String AcceptRealName;		//接收人姓名
	private String AcceptDateTime;		//接收日期
	
	private String EvalLevel;			//建议评级
	private String EvalRemark;			//评级说明
	private String EvalLoginID;		//评定人
	private String EvalRealName;		//评定人姓名
	
	private int EvalPointer;
	private String EvalDateTime;		//评定日期
	
	private String CloseLoginID;		//关闭人
	private String CloseRealName;		//关闭人姓名
	private String CloseDateTime;		//关闭日期
	/**
	 * Any int is stored as given; this class enforces no star range.
	 */
	private int Rate;					//评论星级
	private String CreateDateTime;
	private String UpdateDateTime;
	
	/**
	 * These two fields share their exact names with the setter parameters, which is why their
	 * setters need this.
	 */
	private String cityName;
	private String cityId;
	
	public int getSeries() {
		return Series;
	}
	/**
	 * The field differs from the parameter only by case, so the bare assignment reaches the field.
	 * Giving the parameter the field's exact name would turn this into a self-assignment.
	 */
	public void setSeries(int series) {
		Series = series;
	}
	public String getBillID() {
		return BillID;
	}
	public void setBillID(String billID) {
		BillID = billID;
	}
	public int getPointer() {
		return Pointer;
	}
	public void setPointer(int pointer) {
		Pointer = pointer;
	}
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getRegionID() {
		return RegionID;
	}
	public void setRegionID(String regionID) {
		RegionID = regionID;
	}
	public String getRegionName() {
		return RegionName;
	}
	public void setRegionName(String regionName) {
		RegionName = regionName;
	}
	public String getAge() {
		return Age;
	}
	public void setAge(String age) {
		Age = age;
	}
	public String getMedicalRecord() {
		return MedicalRecord;
	}
	public void setMedicalRecord(String medicalRecord) {
		MedicalRecord = medicalRecord;
	}
	public String getMedicalReport() {
		return MedicalReport;
	}
	public void setMedicalReport(String medicalReport) {
		MedicalReport = medicalReport;
	}
	/**
	 * Under JavaBeans introspection, a name whose first two letters are capitals keeps its case.
	 * This pair therefore exposes a property named CTOrX, while getSeries yields series, and
	 * mappers that bind by property name rely on that.
	 */
	public String getCTOrX() {
		return CTOrX;
	}
	public void setCTOrX(String cTOrX) {
		CTOrX = cTOrX;
	}
	public String getHisSummary() {
		return HisSummary;
	}
	public void setHisSummary(String hisSummary) {
		HisSummary = hisSummary;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(String statusCode) {
		StatusCode = statusCode;
	}
	public String getStatusName() {
		return StatusName;
	}
	public void setStatusName(String statusName) {
		StatusName = statusName;
	}
	public String getLawRegID() {
		return LawRegID;
	}
	public void setLawRegID(String lawRegID) {
		LawRegID = lawRegID;
	}
	public String getAcceptLoginID() {
		return AcceptLoginID;
	}
	public void setAcceptLoginID(String acceptLoginID) {
		AcceptLoginID = acceptLoginID;
	}
	public String getAcceptRealName() {
		return AcceptRealName;
	}
	public void setAcceptRealName(String acceptRealName) {
		AcceptRealName = acceptRealName;
	}
	public String getAcceptDateTime() {
		return AcceptDateTime;
	}
	public void setAcceptDateTime(String acceptDateTime) {
		AcceptDateTime = acceptDateTime;
	}
	public String getEvalLevel() {
		return EvalLevel;
	}
	public void setEvalLevel(String evalLevel) {
		EvalLevel = evalLevel;
	}
	public String getEvalRemark() {
		return EvalRemark;
	}
	public void setEvalRemark(String evalRemark) {
		EvalRemark = evalRemark;
	}
	public String getEvalLoginID() {
		return EvalLoginID;
	}
	public void setEvalLoginID(String evalLoginID) {
		EvalLoginID = evalLoginID;
	}
	public String getEvalRealName() {
		return EvalRealName;
	}
	public void setEvalRealName(String evalRealName) {
		EvalRealName = evalRealName;
	}
	public int getEvalPointer() {
		return EvalPointer;
	}
	public void setEvalPointer(int evalPointer) {
		EvalPointer = evalPointer;
	}
	public String getEvalDateTime() {
		return EvalDateTime;
	}
	public void setEvalDateTime(String evalDateTime) {
		EvalDateTime = evalDateTime;
	}
	public String getCloseLoginID() {
		return CloseLoginID;
	}
	public void setCloseLoginID(String closeLoginID) {
		CloseLoginID = closeLoginID;
	}
	public String getCloseRealName() {
		return CloseRealName;
	}
	public void setCloseRealName(String closeRealName) {
		CloseRealName = closeRealName;
	}
	public String getCloseDateTime() {
		return CloseDateTime;
	}
	public void setCloseDateTime(String closeDateTime) {
		CloseDateTime = closeDateTime;
	}
	public int getRate() {
		return Rate;
	}
	public void setRate(int rate) {
		Rate = rate;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getUpdateDateTime() {
		return UpdateDateTime;
	}
	public void setUpdateDateTime(String updateDateTime) {
		UpdateDateTime = updateDateTime;
	}
	public String getCityName() {
		return cityName;
	}
	/**
	 * Without this. the parameter cityName would be assigned to itself and the field would stay
	 * null.
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

}
