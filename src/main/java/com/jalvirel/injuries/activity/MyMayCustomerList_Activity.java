/*
 * Lists the user's potential clients under two tabs, fetched from the PotentialClient endpoint
 * with the current OperName as the method. getData shows the dialog, clears beans and starts a
 * thread that checks connectivity and calls GetServiceData. That method posts a time-stamped,
 * MD5-signed request and reports to handler by message code. Switching tabs sets OperName to
 * listCal or listAsk, restyles both buttons and reloads. Pull-to-refresh goes through
 * RefreshDataAsynTask, which calls getData on the UI thread and then ends the refresh animation.
 * OperName and beans are shared between the UI thread and the worker threads.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.MyMayCustomerAdapter;
import com.jalvirel.injuries.bean.MyMayCustomerBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的意向客户
 */
public class MyMayCustomerList_Activity extends Activity implements
		AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener ,View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private CustomProgressDialog pd;// Dialog
	private RefreshListView mListView;
	private ImageView btnLeft;
	private List<MyMayCustomerBean> beans;
	/**
	 * A new task is made for each refresh, since an AsyncTask instance can execute only once.
	 */
	private RefreshDataAsynTask mRefreshAsynTask;

	private RadioGroup rg_title;
	private RadioButton rb_title_1;
	private RadioButton rb_title_3;
	/**
	 * Server method name for the selected tab; it starts as listCal to match rb_title_1 being
	 * styled as selected in onCreate.
	 */
	private String OperName="listCal";

	private MyMayCustomerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mymaycustomerlist);
		pd = CustomProgressDialog.createDialog(this);
		btnLeft = (ImageView) this.findViewById(R.id.title_leftback);
		btnLeft.setOnClickListener(this);
		
		mListView=(RefreshListView)this.findViewById(R.id.lv_myorderlist);
		mListView.setOnItemClickListener(this);	
		mListView.setOnRefreshListener(this);
		
		
		rg_title=(RadioGroup)this.findViewById(R.id.rg_title);
		rb_title_1 = (RadioButton) this.findViewById(R.id.rb_title_1);
		rb_title_3 = (RadioButton) this.findViewById(R.id.rb_title_3);
		// Marks the first tab as selected at start; onCheckedChanged repeats these four calls for
		// whichever tab is picked.
		rb_title_1.setTextColor(getResources().getColor(R.color.blue));
		rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
		rb_title_3.setTextColor(getResources().getColor(R.color.white));
		rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
		rg_title.setOnCheckedChangeListener(this);
	
		
		getData();
	}
	private void getData() {
		pd.show();
		// Reset before the thread starts, so until a reply arrives beans is an empty list.
		beans = new ArrayList<MyMayCustomerBean>();
		new Thread() {
			public void run() {
				// Without a network connection the request is skipped and -101 shows a toast.
				if(NetHelper.checkNetWorkStatus(MyMayCustomerList_Activity.this)){
					GetServiceData();
				}else{
					Message msg = new Message();
					msg.what = -101;
					handler.sendMessage(msg);
				}				
			}
		}.start();
	}
	
	public void GetServiceData() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 当前时间
			String time = DateUtils.getCurrentTime();
			// Snapshot of the tab at request time, compared with OperName after the reply to spot
			// stale results.
			String operName = OperName;
			// Mac is the MD5 of prefix + method name + timestamp, and the same timestamp is sent
			// as t; LoginID is sent but is not part of the Mac.
			String s=com.jalvirel.injuries.Constants.MD5Prefix + operName + time;
			String macString=MD5.getMD5(s.getBytes());

			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType", com.jalvirel.injuries.Constants.ClientType));
			String strReturn = gpo.toPost(com.jalvirel.injuries.Constants.weburl+ "PotentialClient.ashx?method="+operName, params);

			// A null, blank or whitespace-only reply becomes -1 with a fixed error text.
			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData");
                if(code.equals("0")){
                	Gson gson = new Gson();
                	// If the tab changed mid-request (listCal sent, user then picks listAsk), the
                	// result is dropped without a message, and the dialog is left to the newer
                	// request's reply.
                	if (!operName.equals(OperName)) return;// 已切换到别的标签
        			beans = gson.fromJson(jsonDataString,new TypeToken<List<MyMayCustomerBean>>() {}.getType());

					handler.sendEmptyMessage(0);
                }
                else
                {
                	// Failure codes carry the server's Message text in obj for the toast.
                	Message msg = new Message();
					msg.what = -1;
					msg.obj = mainjsonObj.getString("Message");
					handler.sendMessage(msg);
                }
			}
			else{
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "出错：后台没有返回值！";
				handler.sendMessage(msg);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "出错："+ex.getMessage();
			handler.sendMessage(msg);
		}
	}
	/**
	 * Codes: -101 no network, 0 list ready, -1 error with its text in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {		
			case -101:
				Toast.makeText(MyMayCustomerList_Activity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;					
			case 0:
				// Each success builds a fresh adapter from the latest beans instead of updating
				// the old one.
				adapter=new MyMayCustomerAdapter(MyMayCustomerList_Activity.this, beans);
				mListView.setAdapter(adapter);
				mListView.removeFootView();
				break;
			case -1:
				Toast.makeText(MyMayCustomerList_Activity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_title_1:
			OperName="listCal";
			rb_title_1.setTextColor(getResources().getColor(R.color.blue));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
			rb_title_3.setTextColor(getResources().getColor(R.color.white));
			rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
			getData();
			break;
		case R.id.rb_title_3:
			OperName="listAsk";
			rb_title_1.setTextColor(getResources().getColor(R.color.white));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
			rb_title_3.setTextColor(getResources().getColor(R.color.blue));
			rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
			getData();
			break;	
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void OnRefresh() {
		mRefreshAsynTask=new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// sleep(0) returns at once, so onPostExecute follows almost immediately. The fetch
				// itself runs in getData's own thread, so onRefreshComplete is called before that
				// fetch finishes.
				Thread.sleep(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			getData();
			mListView.onRefreshComplete();
		}
	}
}
