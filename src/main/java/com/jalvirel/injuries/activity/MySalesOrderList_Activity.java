/*
 * Shows a lawyer's orders in a pull-to-refresh list, filtered by one of two states, and lets the
 * adapter mark an order finished. Both getData and finishOrder show the progress dialog and start
 * a thread that checks the network. They then call GetServiceData or SubmitProductInfo, which post
 * a signed request and report back only through handler messages: 0 rebinds the list, 1 toasts and
 * reloads, -1 toasts the server or error text, and -101 toasts that there is no network. StateID,
 * set from the radio group, and beans, filled by the list request and read by GetRequestUrl, are
 * the state these paths share.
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
import com.jalvirel.injuries.adapter.LawyerOrderAdapter;
import com.jalvirel.injuries.bean.LawyerOrderBean;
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

public class MySalesOrderList_Activity extends Activity implements AdapterView.OnItemClickListener,RefreshListView.IOnRefreshListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener,LawyerOrderAdapter.LawyerOrderAdapterCallBack {
	private RefreshListView mListView;
	private ImageView btnLeft;
	private RadioGroup rg_title;
	private RadioButton rb_title_1,rb_title_3;
	/**
	 * Sent to the server as StateID: the first tab sets 1 and the third tab sets 2. It starts at 1
	 * to match the tab styling applied in onCreate.
	 */
	private int StateID=1; 
	/**
	 * Replaced with an empty list on each getData call, then with the parsed server list on
	 * success. Adapter positions index into it in GetRequestUrl.
	 */
	private List<LawyerOrderBean> beans;
	private LawyerOrderAdapter adapter;
	private CustomProgressDialog pd;
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there even
	 * though the worker threads send the messages. The dialog is dismissed first, whatever the
	 * message code is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}

			switch (msg.what) {
			case 0:
				// A new adapter is built on each successful load instead of updating the old one,
				// and the callback is re-registered so that its finishOrder calls reach this
				// activity.
				adapter = new LawyerOrderAdapter(MySalesOrderList_Activity.this, beans);
				adapter.setLawyerOrderAdapterCallBack(MySalesOrderList_Activity.this);
				mListView.setAdapter(adapter);
				mListView.removeFootView();
				break;
			case 1:	
				Toast.makeText(MySalesOrderList_Activity.this, "订单完成成功", Toast.LENGTH_SHORT)
					 .show();
				// Reloads with the current StateID so the list shows the server's state after the
				// order is finished.
				getData();
				break;			
			case -1:
				Toast.makeText(MySalesOrderList_Activity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case -101:
				Toast.makeText(MySalesOrderList_Activity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysalesorderlist_activity);
		// The dialog must exist before getData runs, because getData shows it and the handler
		// dismisses it.
		pd = CustomProgressDialog.createDialog(this);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setOnClickListener(this);
		mListView = (RefreshListView) findViewById(R.id.lv_myorderlist);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);	
		rg_title=(RadioGroup) findViewById(R.id.rg_title);
		rb_title_1= (RadioButton) findViewById(R.id.rb_title_1);
		rb_title_3= (RadioButton) findViewById(R.id.rb_title_3);	
		rb_title_1.setTextColor(getResources().getColor(R.color.blue));
		rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);	
		rb_title_3.setTextColor(getResources().getColor(R.color.white));
		rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
		rg_title.setOnCheckedChangeListener(this);
		// The first load uses StateID 1, matching the selected first tab.
		getData();
	}

	private void getData() {
		pd.show();
		// The list is reset on the UI thread before the worker starts.
		beans = new ArrayList<LawyerOrderBean>();
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(MySalesOrderList_Activity.this)) {
					GetServiceData();
				} else {
					handler.sendEmptyMessage(-101);					
				}
			}
		}.start();
	}

	public void GetServiceData() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// Mac is the MD5 of the prefix, the method name "lawlist" and the current time. The
			// same time string is sent as t next to it.
			String md5String = Constants.MD5Prefix+"lawlist"+time;
			String macString=	MD5.getMD5(md5String.getBytes());
			params.add(new BasicNameValuePair("LawId",MyApplication.lawyerBean.getLawId()));
			params.add(new BasicNameValuePair("StateID",String.valueOf(StateID)));
			params.add(new BasicNameValuePair("Mac",macString));
			params.add(new BasicNameValuePair("t",time));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
		
		    String	strReturn = gpo.toPost(Constants.weburl+"Order.ashx?method=lawlist",params);
			// A null or blank reply turns into a -1 message with a fixed error text.
			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");				
				// JsonData is read before Code is checked, so a reply without that key throws here
				// even for an error code and lands in the catch block.
				String jsonDataString =mainjsonObj.getString("JsonData");
				if (code.equals("0")) {
					Gson gson = new Gson();					 
					// Gson parses JsonData into the bean list that handler case 0 hands to the
					// adapter.
					beans =gson.fromJson(jsonDataString, new TypeToken<List<LawyerOrderBean>>() {}.getType());												
					handler.sendEmptyMessage(0);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = mainjsonObj.getString("Message");
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "出错：后台没有返回值！";
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Tapping a row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Each tab sets its StateID, turns the selected button's text blue and the other's white,
		// and reloads the list. Other ids change nothing.
		case R.id.rb_title_1:
			StateID=1;
			rb_title_1.setTextColor(getResources().getColor(R.color.blue));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);	
			rb_title_3.setTextColor(getResources().getColor(R.color.white));
			rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
			getData();
			break;
		case R.id.rb_title_3:
			StateID=2;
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
		switch(v.getId()){
	        case R.id.title_leftback:
	    		finish();
	    		break;
		}
	}
	
    /**
     * Builds a query fragment in which each pair starts with "&", for example
     * "&LawId=<LawID>&OrderNo=<OrderNo>&LoginID=<LoginID>", to be appended after the signature
     * fields.
     */
    private String GetRequestUrl(int position) {
    	String requesturl = null;
 	    requesturl = "&LawId=" +beans.get(position).getLawID() +
		             "&OrderNo=" +beans.get(position).getOrderNo()+
		             "&LoginID=" +MyApplication.getLoginBean().getLoginID();
 	    
 	   return requesturl;
    }

	@Override
	public void finishOrder(int position) {
        pd.show();
        // The fragment is built on the UI thread, so beans is read at tap time, before the worker
        // thread starts.
        final String requesturl = GetRequestUrl(position);
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(MySalesOrderList_Activity.this)) {
					SubmitProductInfo(requesturl);
				} else {
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();
		
	}
	
	public void SubmitProductInfo(String request_params) {
		try {
			// 1，实例化网络请求工具
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// The Mac is signed the same way as the list request, but with the method name
			// "lawyerfinish".
			String md5String = Constants.MD5Prefix+"lawyerfinish"+time;
			String macString=	MD5.getMD5(md5String.getBytes());
			String tmp_request_params = "&Mac="+macString +"&t="+time+"&ClientType="+Constants.ClientType;
			// Unlike the list request, every field goes into the URL query and the params list
			// posted with it stays empty.
			String strReturn = gpo.toPost(Constants.weburl +"Order.ashx?method=lawyerfinish"+tmp_request_params+request_params, params);

			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				// Code "0" sends message 1, which toasts a success message and reloads the list.
				if (code.equals("0")) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = mainjsonObj.getString("Message");
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "出错：后台没有返回值！";
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void OnRefresh() {
		/**
		 * 刷新请求服务器数据
		 */
		mRefreshAsynTask = new RefreshDataAsynTask();
		// Pull-to-refresh delegates to the AsyncTask below.
		mRefreshAsynTask.execute();
	}
	
	/**
	 * 下拉刷新的异步Task
	 */
	private RefreshDataAsynTask mRefreshAsynTask;

	/**
	 * doInBackground only sleeps for zero milliseconds. onPostExecute then runs on the UI thread:
	 * it starts getData and marks the refresh complete straight away, before the new data arrives.
	 */
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(0);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			getData();
			mListView.onRefreshComplete();
		}
	}
				
}
