/*
 * Collects a free-text suggestion and posts it with the login id, a stored mac value and the
 * client type. The send text in the title bar validates the input, shows a progress dialog and
 * runs the post on a worker thread. The worker writes the text to show into the strMessage field
 * and then sends the handler a code. The handler, created on the main thread, dismisses the dialog
 * and toasts that text. Touching outside the focused EditText also hides the soft keyboard.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * 用户反馈建议
 */
public class GiveAdviceActivity extends Activity {
	private ProgressDialog pd;
	private TextView titleView, btnRight;
	private ImageView leftView;
	private EditText etSuggest;
	private SharedPreferences sp;
	/**
	 * Written by the worker thread just before each handler message, then read by the handler on
	 * the UI thread, so it must be set before sendMessage.
	 */
	private String strMessage;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_activity);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sp = getSharedPreferences("", MODE_PRIVATE);
		btnRight = (TextView) findViewById(R.id.title_right_tvsend);
		btnRight.setVisibility(View.VISIBLE);
		etSuggest = (EditText) findViewById(R.id.et_suggest);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("意见建议");
		titleView.setVisibility(View.VISIBLE);
		leftView = (ImageView) findViewById(R.id.title_leftback);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitAction();
			}
		});
		// Built in onCreate, so callbacks run on the main thread. None of the codes sent here is
		// 6, so every result dismisses the dialog. Returning false lets the Handler's own
		// handleMessage run afterwards.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what != 6) {
					pd.dismiss();
					Toast.makeText(GiveAdviceActivity.this, strMessage,
					 Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	}
	

	private Handler handler;
	private void submitAction() {
		// The text is not trimmed, so input made only of spaces passes this check and is sent.
		final String s = etSuggest.getText().toString();
		if (s == null || "".equalsIgnoreCase(s)) {
			Toast.makeText(GiveAdviceActivity.this, "建议不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		pd.setMessage("处理中...");
		pd.show();
		new Thread() {
			public void run() {
				doAction(s);
			}
		}.start();
	}

	private void doAction(String s) {
		// Sent exactly as stored; it is the empty string if the "mac" preference was never
		// written.
		String  mac=sp.getString("mac", "");

		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("loginId", MyApplication
					.getLoginBean().getLoginID()));
			valuePairs.add(new BasicNameValuePair("msgcontent", s));
			valuePairs.add(new BasicNameValuePair("Mac", mac));
			valuePairs.add(new BasicNameValuePair("ClientType",
					Constants.ClientType));
			String strReturn = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=SumbitUserMessage",
					valuePairs);
		Log.i("GiveAdviceActivity", strReturn);
		if (strReturn == null || strReturn.trim().equals("")) {
			// This is caught by the outer catch, which posts -1 with this text.
			throw new Exception("调后台出错，请确定能否连网");
			
		} else {
			try {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				// The server's message is stored for both success and failure, so the toast shows
				// the server's wording either way.
				strMessage = mainjsonObj.getString("Message");
				if(code.equals("0")){// 接口调成功
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}else{// 接口调用失败
					Message message = Message.obtain();
					message.what = -1;
					handler.sendMessage(message);
				}
			} catch (Exception  e) {
				e.printStackTrace();
				strMessage = "请求出错，请稍后再试!";
				handler.sendEmptyMessage(-1);
			}
		}
	   } catch (Exception e) {
			// Also receives the exception thrown for a blank reply, so its text becomes the toast.
			e.printStackTrace();
			strMessage = e.getMessage();
			handler.sendEmptyMessage(-1);
		}
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is inspected, and the event is always passed on, so the touch still
		// reaches its target view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The EditText's window position is compared with the touch point using strict bounds.
			// With left 10 and width 100, right is 110: x=50 lies inside and keeps the keyboard,
			// while x=110 counts as outside and hides it.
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
	 * 隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, so there is no keyboard to
		// hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
