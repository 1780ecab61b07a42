package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

/**
 * 律师加盟介绍：显示 extra "url"，标题为 "Title"，底部按钮进入加盟申请。
 */
public class WebViewLawyerJoinActivity extends Activity implements View.OnClickListener {
	private ImageView btnLeft;
	private TextView titleView;
	private WebView webView;
	private Button btnJoin;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewlawyerjoin_activity);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(getIntent().getStringExtra("Title"));
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		btnJoin = (Button) findViewById(R.id.btn_guide);
		btnJoin.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		case R.id.btn_guide:
			startActivity(new Intent(this, LawAdd_Activity.class));
			break;
		}
	}
}
