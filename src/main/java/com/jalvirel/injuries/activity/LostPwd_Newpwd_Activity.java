/*
 * Lets a user set a new password after account recovery. onCreate reads the verification code and
 * phone number from the launching Intent. The submit button checks the two entries on the UI
 * thread, then resetPWDAction posts them to the server on a worker thread. The worker stores the
 * server's Message text in strMessage before it signals the handler with 0 or -1, so the handler
 * reads the text for that request. The handler dismisses the spinner and either shows the error or
 * returns to LoginActivity.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 后台返回值说明： Code 为 0 表示重置密码成功，其余均为失败，具体提示在 Message 字段里面显示
 * **/

public class LostPwd_Newpwd_Activity extends Activity implements
		android.view.View.OnClickListener {

	private ImageView leftbtn;
	private ImageButton btnRight;
	private TextView titleView;
	private String strMessage;
	private EditText et_lost_newpwd, et_lost_newpwd2;
	private String checkString, phoneString;
	/**
	 * Spinner shown in dopostAction before the worker starts and dismissed by the handler when the
	 * result arrives.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lostpwd_activity);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("找回密码");

		et_lost_newpwd = (EditText) findViewById(R.id.et_lost_newpwd);
		et_lost_newpwd2 = (EditText) findViewById(R.id.et_lost_newpwd2);

		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);

		btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		Intent intent = getIntent();
		// Both extras are sent unchanged with the reset request, and phoneString also goes into
		// the Mac.
		checkString = intent.getStringExtra("checkString");
		phoneString = intent.getStringExtra("phoneString");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		case R.id.title_right_submit:
			dopostAction();
			break;
		}
	}

	private void dopostAction() {
		final String newpwd = et_lost_newpwd.getText().toString();
		// An empty first entry stops here with a toast, and no request is sent.
		if (newpwd == null || "".equals(newpwd)) {
			Toast.makeText(LostPwd_Newpwd_Activity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		final String newpwd2 = et_lost_newpwd2.getText().toString();
		if (newpwd2 == null || "".equals(newpwd2)) {
			Toast.makeText(LostPwd_Newpwd_Activity.this, "请确认密码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The request starts only when both entries are non-empty and identical; a mismatch shows
		// a toast and leaves the spinner hidden.
		if (!newpwd.equals(newpwd2)) {
			Toast.makeText(LostPwd_Newpwd_Activity.this, "两次密码不一致",Toast.LENGTH_SHORT).show();
		} else {
			pd.show();
			// The request runs off the main thread because Android does not allow network calls on
			// the UI thread.
			new Thread() {
				@Override
				public void run() {
					resetPWDAction(newpwd ,newpwd2);
				}
			}.start();
		}
	}

	private void resetPWDAction(String newpwd ,String newpwd2) {
		// The Mac is the MD5 of the prefix, the phone and the new password joined in that order.
		// For example, phone 13800000000 and password abc hash Constants.MD5Prefix +
		// "13800000000abc".
		String temp = Constants.MD5Prefix + phoneString + newpwd;
		byte btInput[] = temp.getBytes();
		String mac = MD5.getMD5(btInput);
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("newpwd", newpwd));
			params.add(new BasicNameValuePair("confrimpwd", newpwd2));
			params.add(new BasicNameValuePair("chkcode", checkString));
			params.add(new BasicNameValuePair("mobile", phoneString));
			params.add(new BasicNameValuePair("Mac", mac));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			Log.i("LostPwd_Newpwd_Activity", phoneString);
			String strReturn = gpo.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=resetPwd", params);
			Log.i("LostPwd_Newpwd_Activity", strReturn);
			// A reply that is not JSON, or one that lacks Code or Message, throws here and falls
			// into the catch, which shows the generic failure text.
			JSONObject mainjsonObj = new JSONObject(strReturn);
			String code = mainjsonObj.getString("Code");
			strMessage = mainjsonObj.getString("Message");
			// Only the exact string "0" counts as success.
			if (code.equals("0")) {
				handler.sendEmptyMessage(0);
			} else {
				Message msg = Message.obtain();
				msg.what = -1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			strMessage = "请求失败，请稍后再试";
			handler.sendEmptyMessage(-1);
		}

	}

	/**
	 * Created during field initialisation on the main thread, so messages from the worker are
	 * handled on the UI thread. Returning false lets Handler's own handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The spinner is dismissed for every message except what == 99.
			if (msg.what != 99) {
				pd.dismiss();
			}

			switch (msg.what) {
			case -1:
				Toast.makeText(LostPwd_Newpwd_Activity.this, strMessage,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(LostPwd_Newpwd_Activity.this, "密码重置成功，请重新登陆",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LostPwd_Newpwd_Activity.this,
						LoginActivity.class);
				// If LoginActivity is already in the back stack, the activities above it are
				// cleared, including this one, and it is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
			return false;
		}
	});

}
