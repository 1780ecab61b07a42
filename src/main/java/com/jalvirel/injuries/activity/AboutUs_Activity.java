/*
 * Shows a static about page with a back arrow in the title bar and turns two text views into
 * actions. Tapping the phone label places a call to whatever text that label displays. Tapping the
 * website label opens WebViewActivity with a fixed URL and title.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

/**
 * @ClassName: 关于我们
 */
public class AboutUs_Activity extends Activity implements View.OnClickListener{
	private ImageView btnLeft;
	private TextView titleView;
	private TextView tv_official_phone,tv_official_website;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("关于我们");
		tv_official_phone=(TextView) findViewById(R.id.tv_official_phone);
		tv_official_website=(TextView) findViewById(R.id.tv_official_website);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);
		tv_official_phone.setOnClickListener(this);
		tv_official_website.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three views, so the branch is chosen by the id of the tapped
		// view.
		switch (v.getId()) {
		case R.id.tv_official_phone:{
			String phoneNumber = tv_official_phone.getText().toString();
			// ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
			// CALL_PHONE permission; the number is whatever the label currently shows.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		}
			break;
		case R.id.tv_official_website:{
			Intent intent = new Intent(this,
					WebViewActivity.class);
			intent.putExtra("flag", "3");
			intent.putExtra("url", "http://www.company.example");
			intent.putExtra("Title", "关于我们");
			startActivity(intent);
		}
			break;
		case R.id.title_leftback:
			finish();
			break;
		}
	}
}
