/*
 * Shows a lawyer's web page from the "url" extra, with the lawyer's name from the "beans" extra as
 * the title.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerBean;

/**
 * 律师介绍页：extra "url" 为页面地址，"beans" 为律师（标题显示律师姓名）。
 */
public class WebViewLawyerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LawerBean bean = (LawerBean) getIntent().getSerializableExtra("beans");
		// Without a bean, the title is "".
		WebViewActivity.open(this, R.layout.webview_lawyer_activity, bean != null ? bean.getLawName() : "");
	}
}
