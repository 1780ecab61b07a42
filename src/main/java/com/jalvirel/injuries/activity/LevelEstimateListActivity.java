/*
 * Lists the logged-in user's level evaluations fetched from the server and lets the user add one,
 * open one or pay for one. Network calls run on plain threads, which store results in the beans or
 * bean fields and then post a numbered message to handler. handler runs on the main thread,
 * dismisses the progress dialog and acts on the code with a toast, a new list adapter or a launch
 * of OrderPay_Activity. Pull-to-refresh repeats the load. A list tap opens
 * LevelEstimateDetailsActivity in update mode, and the title button opens it in add mode.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.LevelEstimateListAdapter;
import com.jalvirel.injuries.bean.LevelEstimateBean;
import com.jalvirel.injuries.bean.OrderBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级评定列表
 */
public class LevelEstimateListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.IOnRefreshListener {
 
	private LevelEstimateListAdapter adapter;
	private RefreshListView mListView;
	
	private TextView titleView;
	private ImageView leftbtn;
	private ImageButton btnRight;
	private ProgressDialog pd;
	/**
	 * Order returned by the purchase request; the worker thread writes it before sending message
	 * 0, and handler then reads it.
	 */
	private OrderBean bean;
	private RefreshDataAsynTask mRefreshAsynTask;
	/**
	 * Written on a worker thread by GetLevelEstimateList and read on the main thread after message
	 * 3. Item clicks and item buttons both index into it.
	 */
	private List<LevelEstimateBean> beans = new ArrayList<LevelEstimateBean>();
	private static final String TAG = "LevelEstimateListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_estimate);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		this.titleView = (TextView) this.findViewById(R.id.title_text);
		this.titleView.setText("等级评定列表");

		this.leftbtn = (ImageView) this.findViewById(R.id.title_leftback);
		this.leftbtn.setVisibility(View.VISIBLE);
		this.leftbtn.setOnClickListener(this);

		this.btnRight = (ImageButton) this
				.findViewById(R.id.title_right_addRemind);
		this.btnRight.setVisibility(View.VISIBLE);
		this.btnRight.setOnClickListener(this);

		
		mListView = (RefreshListView) findViewById(R.id.rlst_levelestimate);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		doRunAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:// 返回
		{
			this.finish();
		}
			break;
		case R.id.title_right_addRemind:// 新增
		{
			add();
		}
			break;
		}
	}

	private void add() {
		Intent addLeve_Estimate_Intent = new Intent(this, LevelEstimateDetailsActivity.class);
		addLeve_Estimate_Intent.putExtra("type", "add");
		startActivity(addLeve_Estimate_Intent);
	}

	@Override
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute((Void) null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, LevelEstimateDetailsActivity.class);
		intent.putExtra("type", "update");
		// List positions are offset by one from beans, so position 1 opens beans.get(0).
		intent.putExtra("data", beans.get(position - 1));
		startActivity(intent);
	}

	/**
	 * Shows the spinner, then loads off the main thread. Without a network the thread sends -2,
	 * which handler answers only by dismissing the spinner.
	 */
	private void doRunAction() {

		pd.show();

		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(LevelEstimateListActivity.this)) {

					GetLevelEstimateList();
				} else {
					
					handler.sendEmptyMessage(-2);
				}

			}

		}.start();
	}

	public void GetLevelEstimateList() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// 接口交互都增加此三个参数做权限认证
			String time = DateUtils.getCurrentTime();
			// Mac is the MD5 of Constants.MD5Prefix, the method name and the same time string sent
			// as t, so the server can recompute it. Each request builds it this way with its own
			// method name.
			String macSource = Constants.MD5Prefix + "listByLoginID" + time;
			String macString = MD5.getMD5(macSource.getBytes());
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType",
					Constants.ClientType));

			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));

			String strReturn = gpo.toPost(Constants.weburl
					+ "LevelEvaluate.ashx?method=listByLoginID", params);
			// A null or blank reply sends -3. With Code "0", JsonData is parsed into a
			// LevelEstimateBean list; if parsing throws, beans stays the empty list just created
			// and message 3 still rebuilds the view. Any other code forwards the server's Message
			// as a -1 toast.
			if (strReturn != null && !strReturn.trim().equals("")) {
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String jsonDataString = mainjsonObj.getString("JsonData");

					if (code.equals("0")) {
						Gson gson = new Gson();
						beans = new ArrayList<LevelEstimateBean>();
						try {
							beans = gson.fromJson(
									jsonDataString,
									new TypeToken<List<LevelEstimateBean>>() {
									}.getType());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						handler.sendEmptyMessage(3);
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = mainjsonObj.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				handler.sendEmptyMessage(-3);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Uses the same threading pattern as doRunAction, but a missing network sends -101, which
	 * shows a toast.
	 */
	private void submit(LevelEstimateBean bean) {

		pd.show();

		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(LevelEstimateListActivity.this)) {
					SubmitOrder(bean);
				} else {
					handler.sendEmptyMessage(-101);
				}

			}

		}.start();
	}
	
	private void SubmitOrder(LevelEstimateBean beanpro) {

		// Every path posts exactly one message. A null bean, a server error, an empty reply or an
		// exception each send -1 with text, and success sends 0 after the OrderBean is stored.
		if (beanpro == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "等级评定信息不能为空！";
			handler.sendMessage(msg);
		} else {
			try {
				GetPostOper gpo = new GetPostOper();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// 接口交互都增加此三个参数做权限认证
				String time = DateUtils.getCurrentTime();
				// Signed like the list request but over buyLevelEvaluate; BillID identifies the
				// evaluation being bought.
				String s = Constants.MD5Prefix + "buyLevelEvaluate"
						+ time;
				String macString = MD5.getMD5(s.getBytes());

				// -------------01.接口权限认证的三个参数值（用于做MD5加密）-------------- 相同
				params.add(new BasicNameValuePair("Mac", macString));
				params.add(new BasicNameValuePair("t", time));

				params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));

				// ---02.1.参数值---------------------------------根据接口来各不相同
				params.add(new BasicNameValuePair("BillID", beanpro.getBillID()));
				params.add(new BasicNameValuePair("ClientType",
						Constants.ClientType));

				String strReturn = gpo.toPost(Constants.weburl
						+ "Order.ashx?method=buyLevelEvaluate", params);

				if (strReturn != null && !strReturn.trim().equals("")) {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String jsonDataString = mainjsonObj.getString("JsonData");
					if (code.equals("0")) {
						Gson gson = new Gson();
						bean = gson.fromJson(jsonDataString,
								new TypeToken<OrderBean>() {
								}.getType());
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
					msg.obj = "后台没有返回值，请刷新重试";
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
	}
	
	private LevelEstimateListAdapter.OnItemButtonClickListener onItemButtonClickListener = new LevelEstimateListAdapter.OnItemButtonClickListener() {
		public void onButtonClick(View view, int position) {
			// The size check skips the request when no records have loaded.
			if (beans.size() > 0)
				submit(beans.get(position));
		}
	};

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
			doRunAction();
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages from
	 * the worker threads are handled on the main thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Every message closes the spinner first, including codes such as -2 and -3 that have
			// no case below.
			if (pd.isShowing())
				pd.dismiss();

			switch (msg.what) {
			case -1:
				Toast.makeText(LevelEstimateListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 3: {
				// Each load builds a fresh adapter over the current beans and attaches the
				// item-button listener to it.
				adapter = new LevelEstimateListAdapter(LevelEstimateListActivity.this, beans);
				mListView.setAdapter(adapter);
				adapter.setOnItemButtonClickListener(onItemButtonClickListener);
				mListView.removeFootView();
			}
				break;
			case 0: {
				
				// Passes the order number and the amount from the stored OrderBean to the payment
				// screen.
				Intent intent = new Intent(LevelEstimateListActivity.this,OrderPay_Activity.class);
				intent.putExtra("OrderNo", bean.getOrderNo());
				intent.putExtra("Amount", String.valueOf(bean.getAmount()));
				startActivity(intent);
				
			}
				break;
			case -101: {
				Toast.makeText(LevelEstimateListActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
			}
				break;
			}

		}
	};
}
