/*
 * Shows the login form, posts the entered mobile number and password with a digest to the server's
 * login method on an AsyncTask, and on success stores the returned user data in MyApplication and
 * the name, password and login state through SharedPreferencesUtils before closing. The page
 * extra, kept in flag, decides where the back arrow, the back key and a successful login all go:
 * "main" restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, any other value or no extra just
 * finishes. A touch outside a focused EditText hides the soft keyboard.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "LoginActivity";
	private Button btnlogin;   
	private Button btnsign;   //注册
	private ImageView btnback;   //返回按钮
	private EditText etloginname;  //登录名
	private EditText etpassword;  //密码
	private TextView titleView;
	private TextView tvlostpwd;
	/**
	 * Filled from the JsonData array of a successful login response; only its first element is
	 * used.
	 */
	private List<LoginBean> beans;
	/**
	 * Filled from XmlData only when the logged-in user's IsLaw is "1"; only its first element is
	 * used.
	 */
	private List<LawerBean> LawerBeans;
	private ProgressDialog pd;
	/**
	 * Overwritten in initView by the page extra, so it is null when the starting Intent has none;
	 * every check below tests for null before comparing.
	 */
	private String flag = "";  // main 在首页登录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		initView();
	}

	private void initView() {
		flag = getIntent().getStringExtra("page");
		pd = new ProgressDialog(this);  //等待提示窗
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("登录中...");
		beans = new ArrayList<LoginBean>();
		
		btnlogin = (Button)findViewById(R.id.btn_login);
		btnlogin.setOnClickListener(this);
		btnsign = (Button)findViewById(R.id.btn_toregist);
		btnsign.setOnClickListener(this);
		btnback = (ImageView)findViewById(R.id.title_leftback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(this); 
		
		etloginname = (EditText)findViewById(R.id.et_loginName);
		etpassword = (EditText)findViewById(R.id.et_loginPwd);
		tvlostpwd = (TextView)findViewById(R.id.tv_lostpwd);
		tvlostpwd.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.title_text);
		titleView.setText("登录");
		titleView.setVisibility(View.VISIBLE);
		// Prefills the login name with the name saved after the last successful login, leaving the
		// field empty when none is stored.
		String loginId = SharedPreferencesUtils.getUserName(LoginActivity.this);
		if(!"".equals(loginId) && loginId != null){
			etloginname.setText(loginId);
		}else{
			etloginname.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.title_leftback:
			if(flag != null){
				// CLEAR_TOP removes any activities above an existing MainActivity in the task, so
				// the user lands on the main screen instead of stacking another copy above this
				// page.
				if("main".equals(flag)){
					intent = new Intent(LoginActivity.this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
			}else{
				finish();
			}
			break;
		case R.id.tv_lostpwd:     //找回密码
			Intent intent2 = new Intent();
			intent2.setClass(LoginActivity.this, LostPassword_Activity.class);
			startActivity(intent2);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_toregist:    //去注册
			intent.setClass(LoginActivity.this,RegisteActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		final String loginName = etloginname.getText().toString();
		final String passWord = etpassword.getText().toString();
		// The name is validated before the password, so with both fields empty only the username
		// prompt appears.
		if(!"".equals(loginName)&& loginName != null){
			if(!"".equals(passWord)&&passWord!= null){
				pd.show();
				new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... arg0) {
						// The Mac field is the MD5 of Constants.MD5Prefix followed by the login
						// name and the password, taken as bytes in the platform default charset;
						// the raw name and password are sent alongside it.
						String s = new StringBuilder().append(Constants.MD5Prefix).append(loginName).append(passWord).toString();
						byte[] b = s.getBytes();
						String macString = MD5.getMD5(b);
						

						GetPostOper getpostOper = new GetPostOper();  //登录固定传值
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mobile",loginName));
						params.add(new BasicNameValuePair("pwd", passWord));
						params.add(new BasicNameValuePair("Mac", macString));       //MAC为前缀+登录名+密码的MD5
						params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
						// Runs on a worker thread; the returned string is handed to onPostExecute
						// on the UI thread.
						return getpostOper.toPost(Constants.weburl + "AjaxServiceForCalLife.aspx?method=login", params);
					}

					@Override
					protected void onPostExecute(String result) {
						if(pd.isShowing())
							pd.dismiss();
						if(!"".equals(result)){
							Log.i(TAG, "login response received");
							JSONObject mainjsonObj;
							try {
								mainjsonObj = new JSONObject(result);
								String code = mainjsonObj.getString("Code");         // Code：0-成功
								String strMessage = mainjsonObj.getString("Message");  // 返回结果描述
								// The server message is shown for every parsed response,
								// successful or not.
								Toast.makeText(LoginActivity.this, strMessage, Toast.LENGTH_SHORT).show();;
								
								if(code.equals("0")){
									String jsonDataString = mainjsonObj.getString("JsonData"); // 用户信息（JSON格式）
									String mac = mainjsonObj.getString("Mac");   //登录后返回的MAC
									//保存MAC到SP
									SharedPreferences sp = LoginActivity.this.getSharedPreferences("", MODE_PRIVATE);
									// The Mac returned by the server replaces any earlier value
									// stored under the key "mac".
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("mac", mac);
									editor.commit();
									
									Gson gson = new Gson();
									try{
										// A parse failure or empty list here is caught by the
										// inner catch, so the login state, name and password are
										// still saved and the page still closes even when no
										// LoginBean reaches MyApplication.
										beans=gson.fromJson(jsonDataString, new TypeToken<List<LoginBean>>(){}.getType());
										LoginBean bean = beans.get(0);
										// A user is stored in MyApplication only when the first
										// bean has a non-empty LoginID.
										if(bean != null && bean.getLoginID() != null && !"".equals(bean.getLoginID())){
											MyApplication.setLoginBean(bean);
											// For lawyers the response also carries an XmlData
											// array, whose first LawerBean goes to
											// MyApplication.lawyerBean.
											if(bean.getIsLaw().equals("1")){   //是律师则还要返回律师返回对象
												String xmlDataString = mainjsonObj.getString("XmlData");	
												LawerBeans = gson.fromJson(xmlDataString, new TypeToken<List<LawerBean>>(){}.getType());
												MyApplication.lawyerBean = LawerBeans.get(0);
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}	
									SharedPreferencesUtils.saveLoginState(LoginActivity.this, true);  //记录登陆状态
									SharedPreferencesUtils.saveUserName(LoginActivity.this, loginName);
									SharedPreferencesUtils.savePasswrod(LoginActivity.this, passWord);
									// Leaves the page by the same flag rule as the back arrow.
									if(flag != null){
										if("main".equals(flag)){
											Intent intent = new Intent(LoginActivity.this,MainActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}else{
											finish();
										}
									}else{
										finish();
									}
																		
								}else{
									// A non-zero Code keeps the user on this page with login state
									// cleared; a response lacking Code or Message jumps to the
									// outer catch and changes nothing.
									SharedPreferencesUtils.saveLoginState(LoginActivity.this, false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(LoginActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
					
				}.execute();
			}else{
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the flag rule only when flag is set; in every case the event is
		// still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && flag != null){
			if("main".equals(flag)){
				Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  //隐藏键盘
		// Only the press that starts a gesture is checked, and the event is always dispatched
		// afterwards so the touched view still receives it.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v,ev)){
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window rectangle. Example: a field at left 20, top 100, 300 wide and 50 high spans x 20..320
	 * and y 100..150; a touch at (200, 120) keeps the keyboard, one at (200, 200) hides it. The
	 * strict comparisons count a touch exactly on an edge as outside.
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
