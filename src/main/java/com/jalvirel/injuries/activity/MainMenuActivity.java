/*
 * Chooses the first screen at launch. It reads "isFirstLoginApp" from the "basic_info"
 * preferences, which defaults to true when unset. It opens GuideActivity the first time and
 * StartupActivity afterwards, then finishes itself so it does not stay in the back stack.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 根据是否首次运行跳转到引导页或启动页
 */
public class MainMenuActivity extends Activity {
	private boolean isFirst = false;// 判断是否为第一次登录
	private SharedPreferences sp;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent();
		sp = getSharedPreferences("basic_info", MODE_PRIVATE);
		// "isFirstLoginApp" - 键名， true - 默认值
		isFirst = sp.getBoolean("isFirstLoginApp", true);
		isFirstLoginApp();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/********************************
	 * @Title: isFirstLoginApp
	 * @Description: 判断是否首次运行并控制跳转
	 */
	public boolean isFirstLoginApp() {

		if (isFirst == true) { // 第一次运行
			SharedPreferences.Editor editor = sp.edit();
			intent.setClass(MainMenuActivity.this, GuideActivity.class);
			startActivity(intent);
			// Clearing the flag sends every later launch to StartupActivity. commit writes
			// synchronously before finish.
			editor.putBoolean("isFirstLoginApp", false);
			editor.commit();
			finish();

		} else { // 非第一次运行
			intent.setClass(MainMenuActivity.this, StartupActivity.class);
			startActivity(intent);
			finish();
		}

		// Returns false on both branches, and onCreate ignores the result.
		return false;
	}
}
