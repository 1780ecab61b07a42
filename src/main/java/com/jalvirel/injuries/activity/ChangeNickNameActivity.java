/*
 * Lets the logged-in user change their nickname. changeNickName checks the trimmed input on the
 * main thread, shows a spinner and runs doChangeAction on a new thread, which posts to the
 * server's EditNickName method and stores the reply text in strMessage. The handler then dismisses
 * the spinner and shows strMessage; on code 0 it also updates the cached login bean and closes the
 * screen. Separately, dispatchTouchEvent hides the keyboard when a tap lands outside the focused
 * text field.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangeNickNameActivity extends Activity {
	private ImageView leftbtn;
	private ImageButton btnRight;
	private TextView titleView;
	private EditText etNewNickName;
	/**
	 * Last submitted nickname; the handler copies it into the login bean on success.
	 */
	private String nickName = "";
	/**
	 * Text for the handler's toast, written on the worker thread before each message is sent.
	 */
	private String strMessage;
	private Handler handler;
	private ProgressDialog pd;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname_activity);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sp = getSharedPreferences("", MODE_PRIVATE);
		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("修改昵称");
		titleView.setVisibility(View.VISIBLE);

		etNewNickName = (EditText) findViewById(R.id.et_chang_nickName);

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeNickName();
			}
		});
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Codes 0 and -1, the only ones sent here, both dismiss the spinner and show
				// strMessage.
				if (msg.what != 6) {
					pd.dismiss();
					Toast.makeText(ChangeNickNameActivity.this, strMessage, Toast.LENGTH_SHORT)
							.show();
				}
				switch (msg.what) {
				case 0:// 成功
					// Only code 0 updates the cached login bean and closes the screen; -1 leaves
					// the user here to try again.
					MyApplication.getLoginBean().setNickName(nickName);
					finish();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 修改昵称
	 */
	private void changeNickName() {
		nickName = etNewNickName.getText().toString().trim();
		if (("").equals(nickName) || nickName == null) {
			Toast.makeText(ChangeNickNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		// The limit counts chars after trimming, so a six-character name such as "abcdef" is
		// rejected before any request.
		if (nickName.length() > 5) {
			Toast.makeText(ChangeNickNameActivity.this, "昵称不能大于5个字符", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		pd.setMessage("处理中...");
		pd.show();
		new Thread() {
			public void run() {
				doChangeAction(nickName);
			}
		}.start();
	}

	/**
	 * processChange
	 * 
	 * @param nickName
	 */
	private void doChangeAction(String nickName) {
		// Unlike the pay request in BuyCalActivity2, Mac here is the value stored in preferences,
		// not a hash computed for each call.
		String mac = sp.getString("mac", "");
		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("loginId", MyApplication.getLoginBean().getLoginID()));
			valuePairs.add(new BasicNameValuePair("nickname", nickName));
			valuePairs.add(new BasicNameValuePair("Mac", mac));
			valuePairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			Log.i("GiveAdviceActivity",
					"请求参数:" + MyApplication.getLoginBean().getLoginID() + "," + nickName + "," + mac);
			String strReturn = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=EditNickName", valuePairs);
			Log.i("GiveAdviceActivity", strReturn);
			// A null or blank reply is raised as an exception, so the outer catch shows its text
			// through strMessage.
			if (strReturn == null || strReturn.trim().equals("")) {
				throw new Exception("调后台出错，请确定能否连网");
			} else {
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					strMessage = mainjsonObj.getString("Message");
					if (code.equals("0")) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = -1;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					strMessage = "请求失败，请稍后再试";
					handler.sendEmptyMessage(-1);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			strMessage = e2.getMessage();
			handler.sendEmptyMessage(-1);
		}
	}

	/******
	 * 点击空白处隐藏软键盘
	 *******/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
		// its target after the keyboard hides.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the tap's x and y with the focused EditText's window bounds. For example, a
		// field at left 20, top 100, width 300 and height 50 keeps the keyboard for a tap at (150,
		// 120) and hides it for (150, 200). Taps on an edge count as outside, because the checks
		// are strict.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, as for a view not attached to a window, skips the call.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
