package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerBean;

/**
 * 律师介绍页：extra "url" 为页面地址，"beans" 为律师（标题显示律师姓名）。
 */
public class WebViewLawyerActivity extends Activity {
	private ImageView btnLeft;
	private TextView titleView;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_lawyer_activity);
		titleView = (TextView) findViewById(R.id.title_text);
		LawerBean bean = (LawerBean) getIntent().getSerializableExtra("beans");
		if (bean != null)
			titleView.setText(bean.getLawName());
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
