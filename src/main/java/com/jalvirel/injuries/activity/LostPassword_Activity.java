/*
 * Drives the first two steps of password recovery: requesting a check code for a mobile number and
 * verifying the entered code, after which LostPwd_Newpwd_Activity opens with the number and the
 * code. Both network calls run on plain threads and report back through the handler, which runs on
 * the main thread, closes the progress dialog and shows errors. A one-second Timer drives a
 * countdown held in the static Constants.codeCountdown, which keeps the request button locked
 * until it runs out, even across new instances of this page.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword_Activity extends Activity implements
		View.OnClickListener {
	private TextView titleView;
	private ImageView btnView;
	private ProgressDialog pd;
	private EditText et_lostpw_phone;   //手机号码
	private EditText et_lostpw_yanzheng;   //验证码
	private Button btn_timer;      //获取验证码
	private Button btn_lost_next;     //下一步
	private Timer timer;
	private Timer timer1;
	/**
	 * Holds the server Message from the latest response; the -1 handler case shows it when the
	 * message carries no text of its own.
	 */
	private String checkMessage;
	/**
	 * Set when a code is requested and reused by the check step, so the number verified is the one
	 * the code was sent to even if the field was edited since.
	 */
	private String phoneString;
	/**
	 * Created with the activity on the main thread, so its callback runs there even though worker
	 * threads and timer threads post to it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message other than 99, countdown ticks included, dismisses the dialog; what 0
			// has no case and serves only to close it.
			if (msg.what != 99) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:
				String text = msg.obj != null ? msg.obj.toString() : checkMessage;
				Toast.makeText(LostPassword_Activity.this, text,
						Toast.LENGTH_LONG).show();
				break;

			case 1:
				// Each tick decrements before displaying: from 61 the first tick shows (60)秒, and
				// the tick after the one showing (0)秒 restores the button text, re-enables it and
				// cancels both timers.
				if (Constants.codeCountdown < 1) {
					btn_timer.setText("获取验证码");
					btn_timer.setClickable(true);
					if (timer != null) {
						timer.cancel();
					}
					if (timer1 != null) {
						timer1.cancel();
						timer1 = null;
					}
				} else {
					Constants.codeCountdown--;
					btn_timer.setText("(" + Constants.codeCountdown + ")秒");
					btn_timer.setClickable(false);
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost_password_activity);
		initView();
	}

	private void initView() {
		
		pd = new ProgressDialog(this);  //等待提示窗
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("找回密码");
		btnView = (ImageView) findViewById(R.id.title_leftback);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this); 
		
		et_lostpw_phone = (EditText)findViewById(R.id.et_lostpw_phone);    //手机号
		et_lostpw_yanzheng = (EditText)findViewById(R.id.et_lostpw_yanzheng);   //验证码
		btn_timer = (Button)findViewById(R.id.btn_timer);    //获取验证码
		btn_lost_next = (Button)findViewById(R.id.btn_lost_next);    //下一步
		btn_lost_next.setOnClickListener(this);
		btn_timer.setOnClickListener(this);
		
		// 倒计时未结束时继续倒计时
		if(Constants.codeCountdown != 61 && Constants.codeCountdown != 0){
			// Resuming a countdown left at, say, 42 shows (42)秒 here, which the immediate first
			// tick of timer1 turns into (41)秒; a value of 61 or 0 leaves the button in its normal
			// state.
			btn_timer.setText("(" + Constants.codeCountdown + ")秒");
			btn_timer.setClickable(false);
			timer = new Timer();
			if (timer != null) {
				timer.cancel();
			}
			timer1 = new Timer();
			timer1.schedule(new TimerTask() {
				public void run() {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					System.out.println(Constants.codeCountdown + "");
				}
			}, 0, 1000);
		}
		
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_leftback:
			finish();
			break;
		case R.id.btn_timer:   //获取验证码
			doLostpswAction();
			break;
		case R.id.btn_lost_next:   //下一步
			checkCodeAction();
			break;
		}
	}

	//检查验证码
	private void checkCodeAction() {
		final String checkString = et_lostpw_yanzheng.getText().toString();
		if (phoneString == null) {   //未在本页获取验证码时取输入的手机号码
			phoneString = et_lostpw_phone.getText().toString();
		}
		// An empty code is rejected locally; the phone number is not checked here and may be
		// empty.
		if(checkString != null && !"".equals(checkString)){
			pd.show();
			new Thread(){
				public void run() {
					doPostAction1(checkString);
				}
			}.start();
		}else{
			Toast.makeText(LostPassword_Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
	}

	private void doPostAction1(String checkString) {
		// Mac is the MD5 of Constants.MD5Prefix, the phone number and the check code, in that
		// order.
		String s = new StringBuilder().append(Constants.MD5Prefix).append(phoneString).append(checkString).toString();
		byte[] b = s.getBytes();
		String mac = MD5.getMD5(b);

		try {
			GetPostOper getPostOper = new GetPostOper();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mobile", phoneString));   // 手机号码 (String) 需修改密码的手机号码

			pairs.add(new BasicNameValuePair("chkcode", checkString));              // 验证码
			pairs.add(new BasicNameValuePair("Mac", mac));

			pairs.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			
			Log.i("LostPassword_Activity", phoneString);
			String strReturn = getPostOper
					.toPost(Constants.weburl + "AjaxServiceForCalLife.aspx?method=checkChkCode&mobile", pairs);
			Log.i("LostPassword_Activity", strReturn);

			// A null or blank reply sends -1 with a fixed text; a reply that is not JSON or lacks
			// Code or Message falls to the catch below with a different fixed text.
			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);// 转换成json对象

				String code = mainjsonObj.getString("Code");
				checkMessage = mainjsonObj.getString("Message");
				
				// On success the next page is started from this worker thread and the dialog is
				// closed afterwards; a non-zero Code shows the server Message kept in
				// checkMessage.
				if (code.equals("0")) {
					Intent intent2 = new Intent();
					intent2.setClass(LostPassword_Activity.this,LostPwd_Newpwd_Activity.class);
					intent2.putExtra("checkString", checkString);
					intent2.putExtra("phoneString", phoneString);
					startActivity(intent2);
					handler.sendEmptyMessage(0);   //关闭等待提示窗
				} else {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-1, "请求失败，请稍后再试").sendToTarget();
		}
	}

	// 找回密码获取验证码
	private void doLostpswAction() {
		phoneString = et_lostpw_phone.getText().toString();
		if(phoneString != null && !"".equals(phoneString)){   //只有在手机号码不为空的时候重新获取验证码
			pd.show();
			new Thread() {
				public void run() {
					doPostAction(phoneString);
				}
			}.start();
		}else{
			Toast.makeText(LostPassword_Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread. The Privatekey is the MD5 of Constants.MD5Prefix followed by the
	 * phone number alone.
	 */
	private void doPostAction(String phoneString) {
		// 生成Privatekey
		String s = new StringBuilder().append(Constants.MD5Prefix).append(phoneString).toString();
		byte[] b = s.getBytes();
		String Privatekey = MD5.getMD5(b);
		try {
			GetPostOper getPostOper = new GetPostOper();

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("isResetPwd", "1"));				// 是否为重置密码
			pairs.add(new BasicNameValuePair("Privatekey", Privatekey));      // MD5 加密字符串
			pairs.add(new BasicNameValuePair("mobile", phoneString));
			pairs.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			
			Log.i("LostPassword_Activity", "isResetPwd=1" + "," + phoneString);
			String strReturn = getPostOper
					.toPost(Constants.weburl + "AjaxServiceForCalLife.aspx?method=getCheckCode&mobile", pairs);

			if (strReturn != null && !strReturn.trim().equals("")) {
				Log.i("LostPassword_Activity", strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);// 转换成json对象
					
					 String code = mainjsonObj.getString("Code");
					 checkMessage = mainjsonObj.getString("Message");
					// Success resets the counter to 61 and cancels any resumed timer1 before
					// starting a fresh one-second timer, so the ticks come from one timer; a
					// non-zero Code shows the server Message instead.
					if (code.equals("0")) {
						Constants.codeCountdown = 61;
						if (timer1 != null) {
							timer1.cancel();
						}
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								Message msg = Message.obtain();
								msg.what = 1;
								handler.sendMessage(msg);
								System.out.println(Constants.codeCountdown + "");
							}
						}, 0, 1000);
					} else {
						Message msg = Message.obtain();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A malformed reply is reported here; failures of the request itself reach the
					// outer catch with the same text.
					e.printStackTrace();
					handler.obtainMessage(-1, "请求失败，请稍后再试").sendToTarget();
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-1, "请求失败，请稍后再试").sendToTarget();
		}
	}

	// 退出时停止定时器，倒计时在重新打开本页时继续
	@Override
	protected void onDestroy() {
		// Both timers post to this activity's handler, so they are stopped before the activity
		// goes away.
		if (timer != null) {
			timer.cancel();
		}
		if (timer1 != null) {
			timer1.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  //隐藏键盘
		// Same keyboard rule as the login page: a press outside the focused EditText hides the
		// keyboard, and the event is still dispatched.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v,ev)){
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText touched outside its window bounds; a touch on an edge
	 * counts as outside, and any other focused view, or none, gives false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {  //点击位置不在EditText内则隐藏键盘
		if(v != null && (v instanceof EditText)){
			int[] leftTop = {0,0};
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view not attached to a window gives a null token, and then nothing is hidden.
		if(token != null){
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
