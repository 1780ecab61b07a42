/*
 * Shows the replies to a user question opened from a push notification, or hands a link on to a
 * web view. onCreate reads a key and value from the launching intent: for "words" the value is a
 * question series, and if the application holds no login ID, a worker thread first logs in with
 * credentials saved in shared preferences. A login result of 0 makes the handler start the reply
 * fetch; when a login ID is already held, the fetch starts at once. The fetch fills the shared
 * beans list off the main thread and posts message 1, and the handler then binds the adapter on
 * the main thread.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.ChatDataBean;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JPushMessage_Avtivity extends Activity implements View.OnClickListener{
	private SharedPreferences sp;
	/**
	 * Question series from the intent; handler case 0 reads it again after auto-login, so it is
	 * set before any login thread starts.
	 */
	private String QSeries;
	private ListView mListView;
	/**
	 * Replaced as a whole by doPostAction on a worker thread; the adapter reads it only after
	 * message 1 has attached the adapter.
	 */
	private List<ChatDataBean> beans;
	private myJpushAdapter jpushAdapter;
	/**
	 * One dialog is shared by login and fetch; each request shows it and the handler dismisses it.
	 */
	private ProgressDialog pd;
	private ImageView btnLeft;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpushmessage_activity);
		initViews();
	}

	private void initViews(){
		pd = new ProgressDialog(this);       		//创建进度条对象
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		sp = getSharedPreferences("", MODE_PRIVATE);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);
		mListView = (ListView)findViewById(R.id.lv_JPush_activity);
		// Created here but attached only in handler case 1, so the list does not ask the adapter
		// for beans before the fetch has filled them.
		jpushAdapter = new myJpushAdapter(this);
		Intent intent = getIntent();
		String key = intent.getStringExtra("myKey");
		// With no key there is nothing to load, and the activity stays on an empty list.
		if(key == null || "".equals(key)){
			return;
		}
		if("words".equals(key)){
			QSeries = intent.getStringExtra("myValue");
			if(QSeries == null || "".equals(QSeries)){
				return;
			}
			if(MyApplication.getLoginBean().getLoginID() == null || "".equals(MyApplication.getLoginBean().getLoginID())){
				final String id = sp.getString("loginId", "");
				final String pwd = sp.getString("passWord", "");
				// Without saved credentials the method returns before the dialog is shown, so the
				// screen stays empty with no message.
				if("".equals(id) || id == null || "".equals(pwd) || pwd == null){
					return;
				}
				pd.setMessage("登录中...");
				pd.show();
				new Thread(){
					public void run() {
						// Runs on the worker thread; with no network it posts 2, which shows the
						// no-connection toast.
						if(NetHelper.checkNetWorkStatus(JPushMessage_Avtivity.this)){
							System.err.println("***********************运行到登陆接口**************************");
							doAutoLogin(id,pwd);
						}else{
							handler.sendEmptyMessage(2);
						}
					};
				}.start();
			}else{
				pd.show();
				new Thread(){
					public void run() {
						doPostAction(QSeries);
					};
				}.start();
			}
		}else if("uri".equals(key)){
			// The link is passed to WebViewActivity, and this activity finishes so it does not
			// stay behind the web view.
			String uri = intent.getStringExtra("myValue");
			Intent intents = new Intent(this, WebViewActivity.class);
			intents.putExtra("flag", "JPush");
			intents.putExtra("url", uri);
			intents.putExtra("Title", "JPushMessage");
			startActivity(intents);
			finish();
		}
	}
	/**
	 * Runs on a worker thread. The Mac value is the MD5 of a fixed prefix followed by the id and
	 * password. A Code of "0" posts 0, which starts the reply fetch; any other code posts -1,
	 * which shows the login-failed toast.
	 */
	private void doAutoLogin(String id,String pwd){
		System.out.println("****************调用自动登录接口****************");
		String s = "MAC_PREFIX_PLACEHOLDER" + id + pwd;
		byte[] b = s.getBytes();
		String mac = MD5.getMD5(b);
		try {
			GetPostOper postOper = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", id));
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("Mac", mac));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String strReturn = postOper.toPost(Constants.weburl+"AjaxService.aspx?method=login", params);
			if(strReturn == null || strReturn.trim().equals("")){
				handler.sendEmptyMessage(6);
			}else{
				Log.i("JPushMessage_Avtivity", strReturn);
			}
			try{
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String strCode = mainjsonObj.getString("Code");
				String strJsonData = mainjsonObj.getString("JsonData");
				Gson gson = new Gson();
				List<LoginBean> lb=new ArrayList<LoginBean>();
				try{
					// The bean is stored only when it has a non-empty login ID. A parse failure is
					// caught here, so the result code below is still reported.
					lb = gson.fromJson(strJsonData, new TypeToken<List<LoginBean>>() {}.getType());
					LoginBean login = new LoginBean();
					login = lb.get(0);
					if(login != null){
						if(!(login.getLoginID() == null || "".equals(login.getLoginID()))){
							MyApplication.setLoginBean(login);	
						}
					}
				}catch (Exception excepion) {
					excepion.printStackTrace();
				}
				try{
					if("0".equals(strCode)){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(-1);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
	            }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The Mac value is the MD5 of MD5Prefix, the login ID and the series. JsonData in the reply is
	 * itself a JSON string whose "ds" field holds the array. For example, Code "0" with JsonData
	 * {"ds":[{...}]} gives a list of one bean and posts 1.
	 */
	private void doPostAction(String QSeries){
		String s = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID() +QSeries;
		byte[] b = s.getBytes();
		String mac = MD5.getMD5(b);
		GetPostOper postOper = new GetPostOper();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("Mac", mac));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			params.add(new BasicNameValuePair("QSeries", QSeries + ""));
			String strReturn = postOper.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=GetUserQuestionReply", params);
			Log.i("MyLawer_Activity", MyApplication.getLoginBean().getLoginID()+","+mac+","+QSeries);
			// An empty reply posts -1, so the handler shows the same toast as a failed login.
			if("".equals(strReturn) || strReturn == null){
				handler.sendEmptyMessage(-1);
			}else{
				Log.i("MyLawer_Activity", strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String strCode = mainjsonObj.getString("Code");
					String strJsonData = mainjsonObj.getString("JsonData");
					Gson gson = new Gson();
					if("0".equals(strCode)){
						try {
							beans = new ArrayList<ChatDataBean>();
							JSONObject JsonObj = new JSONObject(strJsonData);
							String ds = JsonObj.getString("ds");
							beans = gson.fromJson(ds, new TypeToken<List<ChatDataBean>>() {}.getType());
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// The handler has no case for -2, so a non-zero Code only dismisses the
						// dialog.
						handler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built during construction on the main thread, so messages from the worker threads are
	 * handled on the UI thread. Returning false also lets the Handler's own handleMessage run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message except 9 dismisses the dialog first, including 0, which then shows it
			// again.
			if(!(msg.what == 9)){
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Login succeeded, so the dialog is shown again for the fetch that follows.
				pd.show();
				new Thread(){
					public void run() {
						doPostAction(QSeries);
					};
				}.start();
				break;
			case -1:
				Toast.makeText(JPushMessage_Avtivity.this, "登录失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Attaching the adapter makes the list call getCount on the beans that have just
				// been filled.
				mListView.setAdapter(jpushAdapter);
				break;
			case 2:
				Toast.makeText(JPushMessage_Avtivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// CLEAR_TOP removes any activities above an existing MainActivity instead of stacking a
		// new one. The key is still passed on to super after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			// Same return path as the back key.
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
			break;
		}
	}
	/**
	 * Each row shows the reply text of the bean at its position. getItem returns the position, not
	 * the bean.
	 */
	public class myJpushAdapter extends BaseAdapter{
		private Context mContext;
		public myJpushAdapter(Context cxt){
			mContext = cxt;
		}
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on each call but is replaced by the tagged one when a row is
			// recycled. Only the content text is set on each bind.
			HolderView holderView = new HolderView();
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_received_message, null);
				holderView.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holderView.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			holderView.tv_chatcontent.setText(beans.get(position).getReply());
			return convertView;
		}
		class HolderView{
			private TextView timestamp;
			private TextView tv_chatcontent;
		}
	}
}
