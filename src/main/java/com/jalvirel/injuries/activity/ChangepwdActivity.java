/*
 * Lets the logged-in user change their password. It checks the three fields on the UI thread, then
 * posts the change to the server in an AsyncTask while a spinner dialog shows. It reads the user
 * id from the shared LoginBean and signs the request with an MD5 over a fixed prefix, the id and
 * the new password. On a reply whose Code is "0", it stores the new password in shared preferences
 * and closes the screen.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Changes the logged-in user's password (changePwd). On success the new password is stored for
 * the automatic login.
 */
public class ChangepwdActivity extends Activity {
	/**
	 * Old password, new password and its repetition; all three must be non-empty before anything
	 * is sent.
	 */
	private EditText etOldPwd, etNewPwd, etReNewPwd;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_activity);
		// One dialog is reused for each attempt: it is shown before the task starts and dismissed
		// when the reply arrives.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("修改密码");
		ImageView leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwd();
			}
		});
		etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		etReNewPwd = (EditText) findViewById(R.id.et_renewpwd);
	}

	private void changePwd() {
		final String oldPwd = etOldPwd.getText().toString();
		final String newPwd = etNewPwd.getText().toString();
		String reNewPwd = etReNewPwd.getText().toString();
		// Any empty field stops here with a toast and sends nothing.
		if ("".equals(oldPwd) || "".equals(newPwd) || "".equals(reNewPwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison is exact, so "abc" and "abc " count as different and the request is not
		// sent.
		if (!newPwd.equals(reNewPwd)) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		pd.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String loginId = MyApplication.getLoginBean().getLoginID();
				// The signature covers the new password, not the old one, and the request sends it
				// as "Mac".
				String mac = MD5.getMD5((Constants.MD5Prefix + loginId + newPwd).getBytes());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("LoginID", loginId));
				params.add(new BasicNameValuePair("oldpwd", oldPwd));
				params.add(new BasicNameValuePair("newpwd", newPwd));
				params.add(new BasicNameValuePair("Mac", mac));
				params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
				return new GetPostOper().toPost(Constants.weburl
						+ "AjaxServiceForCalLife.aspx?method=changePwd", params);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog may already be gone, so it is dismissed only while it is still
				// showing.
				if (pd.isShowing())
					pd.dismiss();
				// An empty reply is treated as a failed request; the screen stays open so the user
				// can try again.
				if ("".equals(result)) {
					Toast.makeText(ChangepwdActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// The server's message is shown for every parsed reply, success or not.
					Toast.makeText(ChangepwdActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
					// Only Code "0" saves the new password and closes the screen. Any other code
					// leaves the fields as typed.
					if ("0".equals(obj.getString("Code"))) {
						SharedPreferencesUtils.savePasswrod(ChangepwdActivity.this, newPwd);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
