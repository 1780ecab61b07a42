/*
 * Shows the join-introduction page from the "url" extra under the "Title" extra. The bottom button
 * opens the join application form.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvirel.injuries.R;

/**
 * 律师加盟介绍：显示 extra "url"，标题为 "Title"，底部按钮进入加盟申请。
 */
public class WebViewLawyerJoinActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewActivity.open(this, R.layout.webviewlawyerjoin_activity, getIntent().getStringExtra("Title"));
		findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so Back from the form returns here.
				startActivity(new Intent(WebViewLawyerJoinActivity.this, LawAdd_Activity.class));
			}
		});
	}
}
