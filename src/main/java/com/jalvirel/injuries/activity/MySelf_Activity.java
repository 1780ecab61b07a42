/*
 * A profile screen for the logged-in user. initViews wires four rows and a logout button to
 * onClick, and onResume reloads the nickname and avatar from MyApplication's login bean each time
 * the screen returns, so changes made in screens opened from here show up on return. The lawyer
 * settings row is made visible only when the bean's IsLaw parses to 1. Logout goes through a
 * confirmation dialog.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.util.SharedPreferencesUtils;
import com.jalvirel.injuries.view.roundimgage.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MySelf_Activity extends Activity implements View.OnClickListener{
	private RelativeLayout reuser_chageimg;
	private RelativeLayout reuser_nikename;
	private RelativeLayout reuser_password;
	private RelativeLayout rl_lawyer_set;
	private Button btnOut;
	private TextView titleView,tvNIckName;
	private ImageView btnLeft;
	private RoundImageView headImg;
	/**
	 * Parsed from the login bean's string value in initViews, so a non-numeric value throws
	 * NumberFormatException during onCreate.
	 */
	private int IsLawyer = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_activity);
		initViews();
	}

	private void initViews() {
		reuser_chageimg = (RelativeLayout) findViewById(R.id.re_user_chageimg);
		reuser_nikename = (RelativeLayout) findViewById(R.id.re_user_nikename);
		reuser_password = (RelativeLayout) findViewById(R.id.re_user_password);
		rl_lawyer_set = (RelativeLayout) findViewById(R.id.rl_lawyer_set);
		reuser_chageimg.setOnClickListener(this);	
		reuser_nikename.setOnClickListener(this);
		reuser_password.setOnClickListener(this);
		rl_lawyer_set.setOnClickListener(this);
		headImg=(RoundImageView) findViewById(R.id.img_user_img);		
		btnOut=(Button) findViewById(R.id.btnOut);
		btnOut.setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.title_text);
		titleView.setText("我的");
		tvNIckName=(TextView) findViewById(R.id.tv_nickName);
		btnLeft=(ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		IsLawyer = Integer.parseInt(MyApplication.getLoginBean().getIsLaw());
		if(IsLawyer==1){
			rl_lawyer_set.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A single Intent is given a target only in the matching case. The logout button and
		// unknown ids start no activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.re_user_chageimg:
			intent.setClass(this,TakePhoto_Activity.class);
			startActivity(intent);
			break;
		case R.id.re_user_nikename:
			intent.setClass(this, ChangeNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.re_user_password:
			intent.setClass(this, ChangepwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_lawyer_set:
			intent.setClass(this, Lawyer_Set_Activity.class);
			startActivity(intent);
			break;
		case R.id.btnOut:
			showNewDialog();
			break;
		
		}
	}

	private void showNewDialog() {
		new AlertDialog.Builder(this).setTitle("您确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// Replaces the global login bean with a fresh one and clears the saved
						// login state before the login screen opens. This activity is not
						// finished.
						MyApplication.setLoginBean(new LoginBean());// 使全局变量为空
						SharedPreferencesUtils.saveLoginState(MySelf_Activity.this,
								false);
						intent.setClass(MySelf_Activity.this, LoginActivity.class);
						// Passes "page" = "main" to LoginActivity.
						intent.putExtra("page", "main");
						startActivity(intent);
					                       
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String nickName = MyApplication.getLoginBean().getNickName();
		// A null or empty nickname falls back to the LoginID. The equals call on the literal
		// cannot throw on null.
		if ("".equals(nickName) || nickName == null) {
			tvNIckName.setText(MyApplication.getLoginBean().getLoginID());
		} else {
			tvNIckName.setText(nickName);
		}
		String imgpath=MyApplication.getLoginBean().getImgPath();
		// The stored image path is appended to the base web URL to load the round avatar.
		ImageLoader.getInstance().displayImage(Constants.weburl+imgpath, headImg);
		
	}
}
