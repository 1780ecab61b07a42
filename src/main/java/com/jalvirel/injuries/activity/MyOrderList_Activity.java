/*
 * Shows the logged-in user's orders in a pull-to-refresh list, filtered by one of three states
 * picked with a radio group at the top. Each load goes through getData, which shows the progress
 * dialog, empties beans and starts a worker thread. The worker checks the network and calls
 * GetServiceData, which posts to the order list endpoint and reports back to handler with what
 * code 0, -1 or -101. The handler runs on the UI thread, closes the dialog, and either binds beans
 * to a new adapter or shows a toast. StateID is shared: the UI thread writes it when the tab
 * changes and the worker reads it.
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
import com.jalvirel.injuries.adapter.MyOrderAdapter;
import com.jalvirel.injuries.bean.OrderBean;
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

public class MyOrderList_Activity extends Activity implements AdapterView.OnItemClickListener,RefreshListView.IOnRefreshListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private ImageView btnLeft;
	private List<OrderBean> beans;
	private MyOrderAdapter adapter;
	private RefreshListView mListView;
	private RefreshDataAsynTask mRefreshAsynTask; 
	private CustomProgressDialog pd;
	private RadioGroup rg_title;
	private RadioButton rb_title_1,rb_title_2,rb_title_3;
	/**
	 * Server-side filter: 0, 1 or 2 for the first, second or third radio button; set in
	 * onCheckedChanged and read by the worker in GetServiceData.
	 */
	private int StateID = 0;
	/**
	 * Created on the main thread, so handleMessage runs there; workers send 0 when beans is ready,
	 * -101 for no network, and -1 with the text to show in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog opened in getData is closed whatever the message code.
			if(pd.isShowing()){
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				// A fresh adapter is built because the worker replaced the beans list rather than
				// filling the old one.
				adapter = new MyOrderAdapter(MyOrderList_Activity.this, beans);
				mListView.setAdapter(adapter);
				mListView.removeFootView();
				break;
			case -101:
				Toast.makeText(MyOrderList_Activity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(MyOrderList_Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderlist_activity);
		pd = CustomProgressDialog.createDialog(this);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setOnClickListener(this);
		mListView = (RefreshListView) findViewById(R.id.lv_myorderlist);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		
		rg_title = (RadioGroup) findViewById(R.id.rg_title);
		rb_title_1 = (RadioButton) findViewById(R.id.rb_title_1);
		rb_title_2 = (RadioButton) findViewById(R.id.rb_title_2);
		rb_title_3 = (RadioButton) findViewById(R.id.rb_title_3);
		// Starting style matches StateID 0: only the first button has blue text, the same as the
		// rb_title_1 case in onCheckedChanged.
		rb_title_1.setTextColor(getResources().getColor(R.color.blue));
		rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
		rb_title_2.setTextColor(getResources().getColor(R.color.white));
		rb_title_2.setBackgroundResource(R.drawable.title_radio_select_center);
		rb_title_3.setTextColor(getResources().getColor(R.color.white));
		rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
		
		rg_title.setOnCheckedChangeListener(this);
		// The first load uses the default StateID of 0.
		getData();
	}
	private void getData(){
		pd.show();
		// beans is swapped for an empty list before the worker starts; the worker later replaces
		// it with the parsed result.
		beans = new ArrayList<OrderBean>();
		new Thread() {

			public void run() {
				// The network check runs on the worker thread; with no connection only -101 is
				// sent and no request is made.
				if (NetHelper.checkNetWorkStatus(MyOrderList_Activity.this)) {
					GetServiceData();
				} else {
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	
	/**
	 * 得到记录列表
	 */
	public void GetServiceData() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same timestamp is sent as t and mixed into Mac, so both must come from this one
			// call.
			String time = DateUtils.getCurrentTime();
			// Mac is the MD5 of MD5Prefix, the literal "list" and the timestamp, joined in that
			// order.
			String s = Constants.MD5Prefix + "list" + time;
			byte[] b = s.getBytes();
			String macString = MD5.getMD5(b);
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			// StateID is copied before the request so the reply can be matched against the tab
			// that was selected when it was sent.
			int state = StateID;
			params.add(new BasicNameValuePair("StateID", String.valueOf(state)));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String strReturn = gpo.toPost(Constants.weburl + "Order.ashx?method=list", params);
			// A null or blank reply becomes an error toast instead of being parsed.
			if (strReturn != null&&!strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				// getString throws if Code or JsonData is missing; the catch below turns that into
				// a -1 message.
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData"); 
				if(code.equals("0")){//请求成功
					Gson gson = new Gson();
					// If the user switched tabs during the request, this result is dropped with no
					// message, so it cannot overwrite the list of the newer tab, whose own getData
					// call reports separately.
					if (state != StateID) return;// 已切换到别的状态
					// The TypeToken keeps the List<OrderBean> element type, which a plain class
					// literal would lose to erasure.
					beans = gson.fromJson(jsonDataString,new TypeToken<List<OrderBean>>() {}.getType());
					handler.sendEmptyMessage(0);
				}else{ 
					Message msg = new Message();
					msg.what = -1;
					// On a non-zero Code the server's Message text is what the toast shows.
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
			// Any exception, including JSON parse errors, is shown as a toast with its message.
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}
	}
	@Override
	public void OnRefresh() {
		// A new task is made each time, since an AsyncTask instance can be executed only once.
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}
	/**
	 * 下拉刷新
	 */
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				Thread.sleep(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getData();
			// This runs right after getData starts its worker, so the refresh header closes before
			// the new list arrives.
			mListView.onRefreshComplete();// 表示刷新完毕；
		}

	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_title_1:
			// Each case sets the filter, restyles the three buttons so only the checked one has
			// blue text, then reloads with the new StateID.
			StateID = 0;
			rb_title_1.setTextColor(getResources().getColor(R.color.blue));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
			rb_title_2.setTextColor(getResources().getColor(R.color.white));
			rb_title_2.setBackgroundResource(R.drawable.title_radio_select_center);
			rb_title_3.setTextColor(getResources().getColor(R.color.white));
			rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
			getData();
			break;
		case R.id.rb_title_2:
			StateID = 1;
			rb_title_1.setTextColor(getResources().getColor(R.color.white));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
			rb_title_2.setTextColor(getResources().getColor(R.color.blue));
			rb_title_2.setBackgroundResource(R.drawable.title_radio_select_center);
			rb_title_3.setTextColor(getResources().getColor(R.color.white));
			rb_title_3.setBackgroundResource(R.drawable.title_radio_select_right);
			getData();
			break;
		case R.id.rb_title_3:
			StateID = 2;
			rb_title_1.setTextColor(getResources().getColor(R.color.white));
			rb_title_1.setBackgroundResource(R.drawable.title_radio_select_left);
			rb_title_2.setTextColor(getResources().getColor(R.color.white));
			rb_title_2.setBackgroundResource(R.drawable.title_radio_select_center);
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
			// The back arrow in the title bar closes this screen.
			finish();
			break;

		default:
			break;
		}
	}
}
