package com.jalvirel.injuries.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能: 手机本地缓存用户信息工具类
 */
public class SharedPreferencesUtils {

	private static final String PREFERENCENAME = "";

	public static void saveUserName(Context mContext, String userName) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("loginId", userName);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getUserName(Context mContext) {
		String userName = "";
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		userName = mSharedPreferences.getString("loginId", "");

		return userName;
	}

	public static void savePasswrod(Context mContext, String password) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("passWord", password);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPassword(Context mContext) {
		String passWord = "";
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		passWord = mSharedPreferences.getString("passWord", "");

		return passWord;
	}
	
		
	
	public static void saveLoginState(Context mContext,Boolean loginState) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("LoginState", loginState);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getLoginState(Context mContext) {
		boolean loginsuccess = false;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		loginsuccess = mSharedPreferences.getBoolean("LoginState", false);
		return loginsuccess;
	}
	
	
	public static void savePushState(Context mContext,String state) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("XGPush", state);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPushState(Context mContext) {
		String pushstate = "";
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		pushstate = mSharedPreferences.getString("XGPush", "");
		return pushstate;
	}
	
	

}
