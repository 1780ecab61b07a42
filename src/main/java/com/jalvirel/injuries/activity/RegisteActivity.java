/*
 * Registers a user with a phone number, an SMS check code and a password. It also drives a
 * countdown on the check-code button. onClick sends the check-code and register buttons to
 * mobileIdentfyCode and sign. These validate input on the UI thread, then run IdentifyAction or
 * doRegistAction on a new Thread. Those workers post the server's result back to the one Handler
 * as msg.what codes: -1 failure, 0 registered, 1 countdown tick, 2 register refused. The countdown
 * value lives in the static Constants.codeCountdown, so it outlives this Activity. Two Timers post
 * ticks: timer after a fresh code request, and timer1 when the page reopens mid-countdown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RegisteActivity";
	private ImageView btnLeft;
	private TextView mTitleView;
	private Button btnregist, btncheck;// 注册按钮
	private EditText phoneEditText, checkEditText, passwordEditText,
			repasswordEditText;// 手机号码输入框
	private ProgressDialog pd;
	/**
	 * Hold the server's "Message" text from the last register or check-code reply. The worker
	 * threads write them and the handler reads them.
	 */
	private String signMessage, checkMessage;
	private Timer timer, timer1;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		initView();
		// The handler is assigned after initView. This works because initView's timer1 first fires
		// one second later.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Every message dismisses the progress dialog, countdown ticks included.
				pd.dismiss();
				switch (msg.what) {
				case -1: // 获取验证码或注册的请求失败
					// With no obj, a failure comes from a non-zero check-code reply, so the
					// server's checkMessage is shown.
					Toast.makeText(RegisteActivity.this, msg.obj != null ? msg.obj.toString() : checkMessage,
							Toast.LENGTH_LONG).show();
					break;

				case 0: // 注册成功
					Toast.makeText(RegisteActivity.this, signMessage,
							Toast.LENGTH_LONG).show();
					break;

				case 1:

					// Each tick lowers the shared counter by one and shows it on the button, which
					// stays unclickable. Once it falls below 1, both timers stop and the button is
					// reset. For example, after a code request sets 61, the first tick shows 60
					// and the button resets about 61 seconds later.
					if (Constants.codeCountdown < 1) {
						btncheck.setText("获取验证码");
						btncheck.setClickable(true);
						if (timer != null) {
							timer.cancel();
						}
						if (timer1 != null) {
							timer1.cancel();
							timer1 = null;
						}
					} else {
						Constants.codeCountdown--;
						btncheck.setText("(" + Constants.codeCountdown + ")秒");
						btncheck.setClickable(false);
					}

					break;

				case 2: // 注册失败
					Toast.makeText(RegisteActivity.this, signMessage,
							Toast.LENGTH_SHORT).show();
					break;

				}
				return false;
			}
		});
	}

	private Handler handler;

	private void initView() {
		// Preferences keep the last phone number entered, which prefills the phone field below.
		sp = this.getSharedPreferences("", Activity.MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setText("注册");
		btnregist = (Button) findViewById(R.id.regist_btn);

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btncheck = (Button) findViewById(R.id.btn_checknumber);

		phoneEditText = (EditText) findViewById(R.id.et_phonenumber);
		phoneEditText.setText(sp.getString("phoneNumber", ""));

		checkEditText = (EditText) findViewById(R.id.et_checknumber);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		repasswordEditText = (EditText) findViewById(R.id.et_repassword);

		btnregist.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btncheck.setOnClickListener(this);

		// 61 means a request has just set the counter, and 0 means it has run out, so only values
		// in between resume the countdown here.
		if (Constants.codeCountdown != 61 && Constants.codeCountdown != 0) {
			btncheck.setText("(" + Constants.codeCountdown + ")秒");
			btncheck.setClickable(false);
			timer = new Timer();
			if (timer != null) {
				timer.cancel();
			}
			timer1 = new Timer();
			timer1.schedule(new TimerTask() {

				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					System.out.println(Constants.codeCountdown + "");
				}
			}, 1000, 1 * 1000); // 首次在1秒后，此时onCreate已建好handler
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_leftback:
				this.finish();
				break;
			case R.id.btn_checknumber:
				mobileIdentfyCode();
				break;
			case R.id.regist_btn:
				sign();
				break;
	
	
		}
	}

	/**
	 * 请求获取验证码
	 */
	private void mobileIdentfyCode() {
		// The number is stored before validation, so even a rejected entry is prefilled next time.
		final String phoneNumber = phoneEditText.getText().toString();

		SharedPreferences.Editor edit = sp.edit();
		edit.putString("phoneNumber", phoneNumber);
		edit.commit();

		if (phoneNumber != null && !"".equals(phoneNumber)
				&& checkPhoneNum(phoneNumber)) {
			
			pd.setMessage("处理中...");
			pd.show();
			new Thread() {
				public void run() {
					IdentifyAction(phoneNumber);
				};
			}.start();
		} else {
			phoneEditText.setError("请输入正确的手机号码");

		}
	}

	/**
	 * 请求获取验证码
	 * 
	 * @param mobile
	 *            手机号码
	 */
	private void IdentifyAction(String mobile) {
		// The request is signed with Privatekey, the MD5 of Constants.MD5Prefix followed by the
		// mobile number.
		String macSource = Constants.MD5Prefix + mobile;
		String Privatekey = com.jalvirel.injuries.service.MD5.getMD5(macSource
				.getBytes());

		try {
			GetPostOper gpo = new GetPostOper();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("Privatekey", Privatekey));
			params.add(new BasicNameValuePair("Calculator", "1"));
			params.add(new BasicNameValuePair("isResetPwd", "0"));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String strReturn = gpo.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=getCheckCode", params);
			Log.i(TAG, strReturn);

			// A null or blank reply is reported with a fixed text rather than parsed.
			if (strReturn != null && !strReturn.trim().equals("")) {
				
				try {

					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");

					checkMessage = mainjsonObj.getString("Message");
					// Code "0" restarts the countdown at 61. It cancels any resumed timer1 and
					// starts timer with no delay, so the first tick comes at once.
					if (code.equals("0")) {
						Constants.codeCountdown = 61;
						if (timer1 != null) {
							timer1.cancel();
						}

						timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = 1;
								handler.sendMessage(msg);
								System.out.println(Constants.codeCountdown
										+ "");
							}

						}, 0, 1 * 1000);
					} else {
						Message msg = Message.obtain();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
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

	/**
	 * 请求注册
	 */
	private void sign() {

		// Fields are checked in order: phone, check code, password, repeat. Only the first failing
		// field gets an error.
		final String phoneNumber = phoneEditText.getText().toString();
		final String checkCode = checkEditText.getText().toString();
		final String passWordsString = passwordEditText.getText().toString();
		String repassWordsString = repasswordEditText.getText().toString(); 

		if (!"".equals(phoneNumber) && phoneNumber != null
				&& checkPhoneNum(phoneNumber)) {
			if (!"".equals(checkCode) && checkCode != null) {
				if (!"".equals(passWordsString) && passWordsString != null) {
					if (!"".equals(repassWordsString)
							&& repassWordsString != null) {
						if (passWordsString.equals(repassWordsString)
								&& repassWordsString != passWordsString) {
							
							pd.setMessage("处理中...");
							pd.show();
							
							new Thread() {
								public void run() {
									doRegistAction(phoneNumber,checkCode,passWordsString);
								};
							}.start();
						} else {
							Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						repasswordEditText.setError("请再次输入密码");
					}
				} else {
					passwordEditText.setError("请输入密码");
				}
			} else {
				checkEditText.setError("请输入验证码");
			}
		} else {
			phoneEditText.setError("请输入正确的手机号码");
		}
	}

	
	/**
	 * 请求注册
	 * @param phoneNumber
	 * @param checkCode
	 * @param passWordsString
	 */
	private void doRegistAction(String phoneNumber,String checkCode,String passWordsString){
		// Mac is the MD5 of Constants.MD5Prefix, then the phone number, then the password.
		String macSource = Constants.MD5Prefix + phoneNumber + passWordsString;
		String macString = com.jalvirel.injuries.service.MD5.getMD5(macSource
				.getBytes());
		try {
			GetPostOper getPostOper = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phoneNumber));
			params.add(new BasicNameValuePair("chkcode", checkCode));
			params.add(new BasicNameValuePair("pwd", passWordsString));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String returnString = getPostOper.toPost(
					Constants.weburl
							+ "AjaxServiceForCalLife.aspx?method=register",
					params);
			if (returnString != null && !returnString.trim().equals("")) {
				try {

					JSONObject mainjsonObj = new JSONObject(returnString);
					String code = mainjsonObj.getString("Code");
					signMessage = mainjsonObj.getString("Message");

					// On code "0" the handler toasts signMessage and the Activity finishes. Any
					// other code toasts the same message through case 2 instead.
					if (code.equals("0")) {

						pd.dismiss();
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
						
						finish();
						
					} else {
						pd.dismiss();
						Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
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
	
	/**
	 * Accepts exactly 11 digits starting with 1. For example, a 1 followed by ten digits passes,
	 * while ten digits in all, or a leading 2, fails.
	 */
	public boolean checkPhoneNum(String strPhoneNum) {
		String patternStr = "^[1][0-9]{10}$";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(strPhoneNum);
		Log.i("RegistionActivity", "号码判断：" + matcher.matches());
		return matcher.matches();
	}

	/**
	 * The static counter is not reset here, so initView resumes it if the page is opened again.
	 */
	@Override
	protected void onDestroy() {

		// 退出时停止定时器，倒计时在重新打开本页时继续
		if (timer != null) {
			timer.cancel();
		}

		if (timer1 != null) {
			timer1.cancel();
		}

		super.onDestroy();
	}

	/**
	 * On each touch-down, the soft keyboard is hidden when an EditText has focus and the touch
	 * lands outside it. The event is always passed on, so the touch still reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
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
		// Only a focused EditText can trigger hiding. With no focus, or a focused view of another
		// type, the result is false. The bounds test uses strict comparisons, so a touch exactly
		// on the field's edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// With a null window token nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
