/*
 * Confirmation screen opened after the Alipay result status is 9000. It sets the title and makes
 * the back arrow close it.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

public class TelConsultActivity3 extends Activity implements View.OnClickListener {
	private static final String TAG = "TelConsultActivity3";
	private ImageView leftbtn;
	private TextView titleView;
	private ProgressDialog pd;
	private SharedPreferences sp;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_consult3);
		sp=getSharedPreferences("",MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("付费咨询");
		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow is the only view that has a listener here, so it is the only case
		// handled.
		case R.id.title_leftback:
			finish();
			break;
		}
	}
}
