/*
 * App-wide static settings: service version and base URL, signing prefix, client type, code
 * countdown, third-party app ids and the external storage folder.
 */
package com.jalvirel.injuries;

import com.jalvirel.injuries.util.AppUtils;

public class Constants {
	public static String VERSION = "api24";
	public final static boolean ISADMIN=false;
	public static String ClientType ="Android";
	public static int codeCountdown = 61;
	/**
	 * Built once when the class loads, so changing VERSION afterwards does not change weburl.
	 */
	public static String weburl = "https://newapi.service.example/" + VERSION + "/";
	public static String MD5Prefix = "YOUR_MD5_PREFIX";
	public static String quitloginState="";
	public final static String ACCOUNT_REMOVED = "account_removed";
	public  final static String FILE_DIR = AppUtils.getSDPath() +"/Injuries";

	//QQ APP ID
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	//微信 APP ID
	public static String WX_APP_ID = "YOUR_WX_APP_ID";



}
