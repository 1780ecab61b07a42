/*
 * Lets the user file a correction for an amount: a date picked in a dialog, an amount and an
 * optional remark, plus the area bound in preferences. Tapping submit shows a progress dialog and
 * starts a worker thread. The thread checks the network, validates the fields and posts them with
 * a time-based MD5 signature. Every outcome goes back to the UI thread as a Handler message code,
 * where the dialog is dismissed and a toast shown; success also closes the screen.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Debug_Activity extends Activity implements View.OnClickListener {

	private ImageView btnLeft;
	private Button btnSubmit;
	private TextView titleView, tv_date, tv_areaname;
	private EditText et_salary, et_remark;
	private ProgressDialog pd;
	private SharedPreferences sp;

	/**
	 * Loaded once from the "BindAreaID" preference and sent as CityID; an empty string means no
	 * area is bound, and submitAction then refuses to send.
	 */
	private String areaid;
	private RelativeLayout rl_areaname, rl_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.debug_activity);

		initViews();// 初始化
	}

	private void initViews() {
		sp = getSharedPreferences("", MODE_PRIVATE);
		pd = new ProgressDialog(this);
		rl_areaname = (RelativeLayout) findViewById(R.id.rl_areaname);
		rl_areaname.setOnClickListener(this);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_date.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("我来纠错");

		et_salary = (EditText) findViewById(R.id.et_salary);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_areaname = (TextView) findViewById(R.id.tv_areaname);
		tv_date = (TextView) findViewById(R.id.tv_date);

		// The area id and its display name come only from preferences, so the screen shows
		// whatever area was stored earlier.
		areaid = sp.getString("BindAreaID", "");
		String areaname = sp.getString("BindAreaName", "");
		tv_areaname.setText(areaname);

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		case R.id.btnSubmit:
			submit();
			break;
		// The picker opens on today's date, taken from the device calendar.
		case R.id.rl_date:
			// 类似软件界面给出的时间选择控件
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datePicker = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							StringBuffer sb = new StringBuffer();
							// DatePicker months are zero-based, so one is added: picking March 5
							// gives monthOfYear 2 and text ending in "-03-05".
							sb.append(String.format("%d-%02d-%02d", year,
									monthOfYear + 1, dayOfMonth));
							tv_date.setText(sb);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePicker.show();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The dialog is shown on the UI thread before the worker starts; each message code the
		// handler receives dismisses it.
		pd.show();
		new Thread() {
			public void run() {
				// The network check and the blocking HTTP post run off the main thread; -101 tells
				// the handler there was no connection.
				if (NetHelper.checkNetWorkStatus(Debug_Activity.this))
					submitAction();
				else
					handler.sendEmptyMessage(-101);
			}
		}.start();
	}

	private void submitAction() {
		// Checks run in the order area, date, amount; the first empty one posts -1 with its own
		// text and returns, so no request is made.
		if ("".equals(areaid)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "区域不能为空！";
			handler.sendMessage(msg);
			return;
		}

		String date = tv_date.getText().toString().trim();
		if ("".equals(date)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "日期不能为空！";
			handler.sendMessage(msg);
			return;
		}

		String salary = et_salary.getText().toString().trim();
		if ("".equals(salary)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "工资不能为空！";
			handler.sendMessage(msg);
			return;
		}

		String remark = et_remark.getText().toString().trim();
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// The digest covers the prefix, the method name and the current time; that same time
			// string is also sent as "t".
			String mac = Constants.MD5Prefix + "avgSalary" + time;
			String macString = MD5.getMD5(mac.getBytes());
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("LoginID", MyApplication
					.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("CityID", areaid));
			params.add(new BasicNameValuePair("PubDate", date));
			params.add(new BasicNameValuePair("Amount", salary));
			params.add(new BasicNameValuePair("Remark", remark));
			params.add(new BasicNameValuePair("ClientType",
					Constants.ClientType));
			String strReturn = gpo.toPost(Constants.weburl
					+ "SubmitError.ashx?method=avgSalary", params);
			// A null or blank body counts as failure, which also keeps the JSON parse below from
			// running on empty input.
			if (strReturn == null || strReturn.trim().equals("")) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
				handler.sendMessage(msg);
				return;
			}

			JSONObject mainjsonObj = new JSONObject(strReturn);
			String code = mainjsonObj.getString("Code");
			String Message = mainjsonObj.getString("Message");
			// Code "0" is success; the server's Message is attached, but the handler's case 0
			// shows a fixed text instead.
			if (code.equals("0")) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = Message;
				handler.sendMessage(msg);
				return;
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "失败：" + Message;
				handler.sendMessage(msg);
				return;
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
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread
	 * where toasts and finish() are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing())
				pd.dismiss();
			// -101 means no network, -1 shows msg.obj as the error, and 0 confirms and closes the
			// screen; any other code only dismisses the dialog.
			switch (msg.what) {
			case -101:
				Toast.makeText(Debug_Activity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(Debug_Activity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(Debug_Activity.this, "纠错数据已提交，后台确认中",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
}
