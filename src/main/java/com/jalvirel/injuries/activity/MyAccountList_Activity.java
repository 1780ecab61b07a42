/*
 * Lists account records of one kind chosen by the ActionType extra: SumIn, ApplyCashOut, CashOut
 * or any other value. getData shows the dialog, resets beans and runs GetServiceData on a worker
 * thread. GetServiceData posts a signed request including ActionType and stores the parsed list in
 * beans. On success the handler builds a fresh MyAccountListAdapter. Pull-to-refresh goes through
 * RefreshDataAsynTask, whose onPostExecute runs getData again on the main thread.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.MyAccountListAdapter;
import com.jalvirel.injuries.bean.MyAccountListBean;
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

public class MyAccountList_Activity extends Activity implements
		AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener,
		View.OnClickListener {

	private ImageView btnLeft;
	private TextView tvTitle;
	private RefreshListView mListView;
	private CustomProgressDialog pd;
	private MyAccountListAdapter adapter;
	private List<MyAccountListBean> beans;
	private RefreshDataAsynTask mRefreshAsynTask;
	/**
	 * The extra must be present, because onCreate calls equals on it directly. It is also sent to
	 * the server unchanged.
	 */
	private String ActionType; // 记录类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountlist);

		pd = CustomProgressDialog.createDialog(this);

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title_text);

		mListView = (RefreshListView) findViewById(R.id.lv_myorderlist);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		ActionType = getIntent().getStringExtra("ActionType");
		if (ActionType.equals("SumIn")) {
			tvTitle.setText("账户收入流水");
		} else if (ActionType.equals("ApplyCashOut")) {
			tvTitle.setText("提现申请记录");
		} else if (ActionType.equals("CashOut")) {
			tvTitle.setText("成功提现记录");
		} else {
			tvTitle.setText("账户流水");
		}
		getData();
	}

	private void getData() {
		pd.show();
		// Reset before each fetch. On failure the handler does not rebuild the adapter, so the
		// list keeps showing the previous data.
		beans = new ArrayList<MyAccountListBean>();
		new Thread() {
			@Override
			public void run() {
				if (NetHelper.checkNetWorkStatus(MyAccountList_Activity.this))
					GetServiceData();
				else
					handler.sendEmptyMessage(-101);
				return;
			}
		}.start();
	}

	public void GetServiceData() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// The Mac is the MD5 of the prefix, "GetUserAccountDetail" and the timestamp. The same
			// timestamp goes out as t.
			String macSource = Constants.MD5Prefix + "GetUserAccountDetail" + time;
			String Mac = MD5.getMD5(macSource.getBytes());

			params.add(new BasicNameValuePair("LoginID", MyApplication
					.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("ActionType", ActionType));
			params.add(new BasicNameValuePair("Mac", Mac));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String strReturn = gpo.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=GetUserAccountDetail",
					params);
			if (strReturn != null && !(strReturn.trim()).equals("")) {

				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				// JsonData is read before Code is checked. A reply without it throws, and the
				// exception text is shown even when Code is non-zero.
				String jsonDataString = mainjsonObj.getString("JsonData");

				if (code.equals("0")) {
					Gson gson = new Gson();
					beans = gson.fromJson(jsonDataString,
							new TypeToken<List<MyAccountListBean>>() {
							}.getType());
					handler.sendEmptyMessage(0);
				} else {
					Message msg = new Message();
					msg.what = -1;
					// On a non-zero Code, the server's Message text becomes the toast.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing())
				pd.dismiss();

			switch (msg.what) {
			case -101:
				Toast.makeText(MyAccountList_Activity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(MyAccountList_Activity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Each successful load installs a new adapter over the freshly parsed beans. This
				// replaces the whole list rather than appending to it.
				adapter = new MyAccountListAdapter(MyAccountList_Activity.this,
						beans);
				mListView.setAdapter(adapter);
				mListView.removeFootView();
				break;

			}
		}
	};

	/**
	 * Called by RefreshListView on pull-to-refresh.
	 */
	@Override
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute((Void) null);
	}

	/**
	 * Item clicks have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;

		}

	}

	/**
	 * doInBackground does no real work. The task only hops back to the main thread, where
	 * onPostExecute restarts the load.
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
			getData(); // 刷新数据
			// Called right after getData starts the worker, so the pull indicator ends before new
			// data arrives. The progress dialog covers the load.
			mListView.onRefreshComplete();
		}

	}
}
