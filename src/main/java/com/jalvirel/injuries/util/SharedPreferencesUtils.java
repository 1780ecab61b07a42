/*
 * Stores and reads the login id, password, login flag and push state as key-value pairs in one
 * private SharedPreferences file. Each save opens the file, writes one key, commits, and prints
 * and swallows any exception. Each read returns the stored value, or "" (false for the login flag)
 * when the key is absent.
 */
package com.jalvirel.injuries.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能: 手机本地缓存用户信息工具类
 */
public class SharedPreferencesUtils {

	/**
	 * Every method opens the file by this name, so all four keys share one preferences file.
	 */
	private static final String PREFERENCENAME = "";

	/**
	 * Written under "loginId", the key that getUserName reads.
	 */
	public static void saveUserName(Context mContext, String userName) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("loginId", userName);
			// commit writes synchronously and returns whether it succeeded; that result is ignored
			// here.
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Getters have no try block, so an exception from getSharedPreferences reaches the caller.
	 */
	public static String getUserName(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		return mSharedPreferences.getString("loginId", "");
	}

	public static void savePasswrod(Context mContext, String password) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// Stored as given under "passWord"; getPassword reads the same key.
			mEditor.putString("passWord", password);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPassword(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		return mSharedPreferences.getString("passWord", "");
	}
	
		
	
	/**
	 * A null loginState fails when unboxed for putBoolean inside the try; the exception is printed
	 * and nothing is stored.
	 */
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
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		// Returns false when the flag has never been saved.
		return mSharedPreferences.getBoolean("LoginState", false);
	}
	
	
	public static void savePushState(Context mContext,String state) {
		try {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// Kept as a string under "XGPush"; getPushState returns "" until a value is saved.
			mEditor.putString("XGPush", state);
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getPushState(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PREFERENCENAME, Context.MODE_PRIVATE);
		return mSharedPreferences.getString("XGPush", "");
	}
	
	

}
