/*
 * Shows the logged-in user's account summary and links to the detail lists. getdata shows a
 * spinner and, on a worker thread, either reports no network (-101) or calls getDataAction.
 * getDataAction posts a Mac-signed request, parses the reply into beans, and signals the handler
 * with 0, or with -1 and a text in msg.obj. The handler dismisses the spinner and fills four text
 * views from the first bean. onClick later reads the balance view's text back to decide whether
 * withdrawal is allowed.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.MyAccountBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的账号界面
 */
public class MyAccountActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "MyAccountActivity";
	
	private ImageView leftbtn;
	private TextView titleView;
	private ProgressDialog pd;
	private RelativeLayout rl_outrecord;
	private RelativeLayout rl_totalout;
	private RelativeLayout rl_totalcost;
	private Button btnSubmit;
	/**
	 * Written by the worker thread before it sends 0. The handler reads it only after that message
	 * arrives.
	 */
	private List<MyAccountBean> beans;
	private TextView tv_balance, tv_outrecord_total, tv_out_total,
			tv_cost_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("我的账号");

		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);

		rl_outrecord = (RelativeLayout) findViewById(R.id.rl_outrecord);
		rl_totalout = (RelativeLayout) findViewById(R.id.rl_totalout);
		rl_totalcost = (RelativeLayout) findViewById(R.id.rl_totalcost);
		rl_outrecord.setOnClickListener(this);
		rl_totalout.setOnClickListener(this);
		rl_totalcost.setOnClickListener(this);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_outrecord_total = (TextView) findViewById(R.id.tv_outrecord_total);
		tv_out_total = (TextView) findViewById(R.id.tv_out_total);
		tv_cost_total = (TextView) findViewById(R.id.tv_cost_total);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		getdata();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each row opens the same list screen. ActionType picks that screen's title and the
		// records the server returns.
		case R.id.rl_outrecord:
			Intent intent = new Intent(this, MyAccountList_Activity.class);
			intent.putExtra("ActionType", "ApplyCashOut");
			startActivity(intent);
			break;
		case R.id.rl_totalout:
			Intent intent2 = new Intent(this, MyAccountList_Activity.class);
			intent2.putExtra("ActionType", "CashOut");
			startActivity(intent2);
			break;
		case R.id.rl_totalcost:
			Intent intent3 = new Intent(this, MyAccountList_Activity.class);
			intent3.putExtra("ActionType", "SumIn");
			startActivity(intent3);
			break;
		case R.id.btnSubmit:
			/**
			 * 余额在1元以上（含1元）才可以跳转到提现申请界面
			 */
			double balance = 0;
			// The balance comes from the displayed text. Before data loads, or if the text is not
			// numeric, parsing fails and balance stays 0, so withdrawal is refused. For example,
			// "0.5" is refused and "1" is allowed.
			try {
				balance = Double
						.parseDouble(tv_balance.getText().toString());
			} catch (Exception e) {
			}
			if (balance >= 1) {
				Intent intent4 = new Intent(this, OutAccountActivity.class);
				// Passes the CharSequence returned by getText, not a String.
				intent4.putExtra("Balance", tv_balance.getText()); // 余额传递
				startActivity(intent4);
			} else {
				Toast.makeText(MyAccountActivity.this, "账户不满 1 元不能提现！",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.title_leftback:
			finish();
			break;
		}

	}

	private void getdata() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				if (NetHelper.checkNetWorkStatus(MyAccountActivity.this))
					getDataAction();
				else
					handler.sendEmptyMessage(-101);
				return;
			}
		}.start();
	}

	private void getDataAction() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// The Mac is the MD5 of the prefix, the method name and the timestamp. The same
			// timestamp is sent as t.
			String macSource = Constants.MD5Prefix + "GetUserAccount" + time;
			String Mac = MD5.getMD5(macSource.getBytes());
			params.add(new BasicNameValuePair("Mac", Mac));
			params.add(new BasicNameValuePair("t", time));
			// Needs a non-null login bean. Otherwise the NullPointerException is caught below and
			// shown as an error toast.
			params.add(new BasicNameValuePair("LoginID", MyApplication
					.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String strReturn = gpo.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=GetUserAccount",
					params);
			// A null or blank reply is reported with a fixed text and is not parsed.
			if (strReturn != null && !(strReturn.trim()).equals("")) {
				Log.i(TAG, strReturn);
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String message = mainjsonObj.getString("Message");
				if (code.equals("0")) {
					// JsonData holds a JSON array as a string. TypeToken supplies the generic list
					// type that erasure would otherwise lose.
					String jsonDataString = mainjsonObj.getString("JsonData");
					Gson gson = new Gson();
					beans = gson.fromJson(jsonDataString,
							new TypeToken<List<MyAccountBean>>() {
							}.getType());
					handler.sendEmptyMessage(0);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "失败：" + message;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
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
	 * The no-argument constructor binds to the looper of the creating thread, which is the main
	 * thread here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Guarded, because every result path, including -101, ends here.
			if (pd.isShowing())
				pd.dismiss();

			switch (msg.what) {
			case -101:
				Toast.makeText(MyAccountActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// Every -1 message sent above carries a String in obj.
				Toast.makeText(MyAccountActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// An empty or missing list shows a toast and leaves the views unchanged.
				if (beans == null || beans.size() == 0) {
					Toast.makeText(MyAccountActivity.this, "没有查询到账户信息",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// Only the first bean is shown. The balance has no unit suffix, so the
					// parseDouble in onClick can read it; the other three totals append 元.
					tv_balance.setText(String.valueOf(beans.get(0).getAvlAmount())); // 账户余额
					tv_outrecord_total.setText(String.valueOf(beans.get(0)
							.getApplyCashOutAmount()) + "元"); // 提现申请记录
					tv_out_total.setText(String.valueOf(beans.get(0)
							.getCashOutAmount()) + "元"); // 成功提现总金额
					tv_cost_total.setText(String.valueOf(beans.get(0)
							.getSumInAmount()) + "元"); // 账户收入总金额
				}
				break;
			}
		}
	};

}
