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
		webView = open(this, R.layout.webview_activity, getIntent().getStringExtra("Title"));
		ImageView refresh = (ImageView) findViewById(R.id.image_webview_refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	/** Shows layout with title and a back arrow, and loads the extra "url" in its WebView (links stay inside). */
	static WebView open(final Activity activity, int layout, CharSequence title) {
		activity.setContentView(layout);
		((TextView) activity.findViewById(R.id.title_text)).setText(title);
		View leftback = activity.findViewById(R.id.title_leftback);
		leftback.setVisibility(View.VISIBLE);
		leftback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = activity.getIntent().getStringExtra("url");
		if (url != null)
			webView.loadUrl(url);
		return webView;
	}
}
