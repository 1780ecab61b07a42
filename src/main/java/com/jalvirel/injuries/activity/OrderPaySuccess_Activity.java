/*
 * A static order-payment confirmation screen: it sets the title and shows the back arrow, which
 * finishes the activity when tapped.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

public class OrderPaySuccess_Activity extends Activity implements View.OnClickListener {
	private TextView titleView;
	private ImageView leftbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpaysuccess);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("订单支付");
		leftbtn = (ImageView)findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);	
	}
	
	/**
	 * Only the back arrow is registered with this listener, so other ids fall to the default case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		default: 
			break;
		}
	}
}
