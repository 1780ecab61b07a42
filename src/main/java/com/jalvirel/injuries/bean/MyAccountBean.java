/*
 * Holds a set of account values plus six double amounts, each behind a getter and setter that
 * store and return the value as given, with no checks or derived fields. Nothing ties the amounts
 * together: FrozenAmount, AvlAmount, SumInAmount, SumOutAmount, CashOutAmount and
 * ApplyCashOutAmount are each set on their own. Any relation between them is therefore up to the
 * code that fills the bean.
 */
package com.jalvirel.injuries.bean;

import java.io.Serializable;

public class MyAccountBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	private String LoginID;
	/**
	 * No field is transient, so default serialization writes every field, Pwd included.
	 */
	private String Pwd;
	private String RealName;
	private String Sex;
	private String Mobile;
	private String QQ;
	private String Email;
	private String PrvID;
	private String CityID;
	private String CityAreaID;
	private String Birthday;
	private String LastLoginMac;
	/**
	 * LoginCount here is a double, and so is Series, which is an int in the other beans. Copying
	 * Series between them needs a cast, and String.valueOf prints these values with a decimal
	 * part, for example 3.0.
	 */
	private double LoginCount ;
	private String LastLoginDateTime;
	private String CancelSign;
	private String Remark;
	private String CreateDateTime;
	/**
	 * UpdateateTime keeps this spelling in the field and both accessors, so its JavaBeans property
	 * name is updateateTime.
	 */
	private String UpdateateTime;
	private String CreatePersonID;
	private String UpdatePersonID;
	/**
	 * The doubled semicolon is an empty declaration and has no effect.
	 */
	private double Series;;
	private String imgPath;
	private String NickName;
	private int UserType ;
	private int CalCount ;
	
	/**
	 * These amounts are binary doubles, so adding 0.1 and 0.2 gives 0.30000000000000004. Values
	 * read back through these getters can carry such tails.
	 */
	private double FrozenAmount;
	private double AvlAmount	;
	private double SumInAmount;
	private double SumOutAmount	;
	private double  CashOutAmount;
	private double ApplyCashOutAmount;
	public double getSeries() {
		return Series;
	}
	/**
	 * The parameter is a double, so an int passed here widens silently, for example 7 becomes 7.0.
	 */
	public void setSeries(double series) {
		Series = series;
	}
	public String getLoginID() {
		return LoginID;
	}
	public void setLoginID(String loginID) {
		LoginID = loginID;
	}
	public String getPwd() {
		return Pwd;
	}
	public void setPwd(String pwd) {
		Pwd = pwd;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	/**
	 * Both leading letters are capitals, so introspection names this property QQ rather than qQ.
	 */
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qQ) {
		QQ = qQ;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getPrvID() {
		return PrvID;
	}
	public void setPrvID(String prvID) {
		PrvID = prvID;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public String getCityAreaID() {
		return CityAreaID;
	}
	public void setCityAreaID(String cityAreaID) {
		CityAreaID = cityAreaID;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getLastLoginMac() {
		return LastLoginMac;
	}
	public void setLastLoginMac(String lastLoginMac) {
		LastLoginMac = lastLoginMac;
	}
	public double getLoginCount() {
		return LoginCount;
	}
	public void setLoginCount(double loginCount) {
		LoginCount = loginCount;
	}
	public String getLastLoginDateTime() {
		return LastLoginDateTime;
	}
	public void setLastLoginDateTime(String lastLoginDateTime) {
		LastLoginDateTime = lastLoginDateTime;
	}
	public String getCancelSign() {
		return CancelSign;
	}
	public void setCancelSign(String cancelSign) {
		CancelSign = cancelSign;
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
	public String getUpdateateTime() {
		return UpdateateTime;
	}
	public void setUpdateateTime(String updateateTime) {
		UpdateateTime = updateateTime;
	}
	public String getCreatePersonID() {
		return CreatePersonID;
	}
	public void setCreatePersonID(String createPersonID) {
		CreatePersonID = createPersonID;
	}
	public String getUpdatePersonID() {
		return UpdatePersonID;
	}
	public void setUpdatePersonID(String updatePersonID) {
		UpdatePersonID = updatePersonID;
	}
	public String getImgPath() {
		return imgPath;
	}
	/**
	 * this. is needed because the field and the parameter are both named imgPath.
	 */
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public int getUserType() {
		return UserType;
	}
	public void setUserType(int userType) {
		UserType = userType;
	}
	public int getCalCount() {
		return CalCount;
	}
	public void setCalCount(int calCount) {
		CalCount = calCount;
	}
	public double getFrozenAmount() {
		return FrozenAmount;
	}
	public void setFrozenAmount(double frozenAmount) {
		FrozenAmount = frozenAmount;
	}
	public double getAvlAmount() {
		return AvlAmount;
	}
	public void setAvlAmount(double avlAmount) {
		AvlAmount = avlAmount;
	}
	public double getSumInAmount() {
		return SumInAmount;
	}
	public void setSumInAmount(double sumInAmount) {
		SumInAmount = sumInAmount;
	}
	public double getSumOutAmount() {
		return SumOutAmount;
	}
	public void setSumOutAmount(double sumOutAmount) {
		SumOutAmount = sumOutAmount;
	}
	public double getCashOutAmount() {
		return CashOutAmount;
	}
	public void setCashOutAmount(double cashOutAmount) {
		CashOutAmount = cashOutAmount;
	}
	public double getApplyCashOutAmount() {
		return ApplyCashOutAmount;
	}
	public void setApplyCashOutAmount(double applyCashOutAmount) {
		ApplyCashOutAmount = applyCashOutAmount;
	}
}
