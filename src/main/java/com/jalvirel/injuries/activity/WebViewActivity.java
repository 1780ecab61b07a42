package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

/**
 * Shows the page given as "url" with "Title" in the title bar. Links stay inside the WebView.
 */
public class WebViewActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(getIntent().getStringExtra("Title"));
		ImageView leftback = (ImageView) findViewById(R.id.title_leftback);
		leftback.setVisibility(View.VISIBLE);
		leftback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		ImageView refresh = (ImageView) findViewById(R.id.image_webview_refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null)
			webView.loadUrl(url);
	}
}
