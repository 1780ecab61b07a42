package com.jalvirel.injuries.bean;

/**
 * The logged-in account, filled by Gson from the login reply; LoginID "" means logged out.
 */
public class LoginBean {
	private String LoginID = "";
	private String IsLaw = "";
	private String NickName = "";
	private String ImgPath = "";
	private String Mobile = "";

	public LoginBean() {
	}

	public String getLoginID() {
		return LoginID;
	}

	public String getIsLaw() {
		return IsLaw;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getImgPath() {
		return ImgPath;
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}

	public String getMobile() {
		return Mobile;
	}
}
