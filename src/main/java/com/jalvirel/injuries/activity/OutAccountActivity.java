/*
 * Takes a withdrawal request (amount, card number, bank and cardholder name), checks it, and posts
 * it to the server. As with payment, `submit` shows a spinner and runs `submitAction` on a worker
 * thread. Each outcome becomes a message to `handler`, which dismisses the spinner. The handler
 * shows the error text, or on success shows a toast and closes the screen.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import org.json.JSONObject;

/**
 * 提现申请Activity
 */
public class OutAccountActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "MyAccountActivity";
	private TextView titleView;
	private ImageView leftbtn;
	private TextView tv_balance;
	private EditText et_out_amount;
	private EditText et_cardno;
	private EditText et_bank;
	private EditText et_card_name;
	private Button btnSubmit;
	private String Balance;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outaccount);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("提现申请");
		leftbtn = (ImageView) findViewById(R.id.title_leftback); // 返回按钮
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_out_amount = (EditText) findViewById(R.id.et_out_amount);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// The balance is only displayed; this class never compares it with the requested amount.
		Balance = getIntent().getStringExtra("Balance");
		tv_balance.setText(Balance + "元");
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_leftback: // 返回按钮
			finish();
			break;
		case R.id.btnSubmit:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The network check and the POST run off the UI thread; every path ends in a `handler` message
	 * that dismisses the spinner.
	 */
	private void submit() {
		pd.show();
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(OutAccountActivity.this)) { // 判断有无网络
					submitAction();
				} else {
					handler.sendEmptyMessage(-101);
				}
			};
		}.start();
	}

	/**
	 * Checks run in this order: amount present, amount format, amount at least 1, card number,
	 * bank, then name. The first failure posts a -1 message and returns, so no request is sent.
	 */
	private void submitAction() {
		String out_amount = et_out_amount.getText().toString().trim();
		if ("".equals(out_amount)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "提现金额不能为空！";
			handler.sendMessage(msg);
			return;
		} else {
			try {
				// Accepts digits with an optional one- or two-digit fraction: `"12.5"` passes,
				// while `"12.345"`, `".5"` and `"-3"` fail. A format failure is thrown here so it
				// shares the catch below with a parse failure.
				if (!out_amount.matches("\\d+(\\.\\d{1,2})?")) {   //最多两位小数的数字
					throw new NumberFormatException(out_amount);
				}
				double amount = Double.parseDouble(out_amount);
				// `"0.99"` parses to 0.99 and is rejected; `"1"` or `"1.00"` passes.
				if(amount<1){
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "提现金额不满 1 元不能提现！";
					handler.sendMessage(msg);
					return;
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "提现金额只能输入最多两位小数的数字！";
				handler.sendMessage(msg);
				return;
			}
		}
		String cardno = et_cardno.getText().toString().trim();
		if ("".equals(cardno)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "卡号不能为空！";
			handler.sendMessage(msg);
			return;
		}
		String bank = et_bank.getText().toString().trim();
		if ("".equals(bank)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "发卡银行不能为空！";
			handler.sendMessage(msg);
			return;
		}
		String card_name = et_card_name.getText().toString().trim();
		if ("".equals(card_name)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "姓名不能为空！";
			handler.sendMessage(msg);
			return;
		}
		// user input is quoted and escaped as JSON strings
		String postJson = "{\"Amount\":"+out_amount+",\"CardBank\":"+JSONObject.quote(bank)+",\"CardNo\":"+JSONObject.quote(cardno)+",\"PersonName\":"+JSONObject.quote(card_name)+"}";
		// The amount goes into the JSON unquoted, as a number, which the format check allows. For
		// example, `"12.5"` gives `{"Amount":12.5,...}`.
		try {
			GetPostOper gpo = new GetPostOper();
			String time = DateUtils.getCurrentTime(); // 当前时间戳
			// The MAC hashes the method name with the timestamp. The login, MAC, timestamp and
			// client type go in the query string, while the JSON is sent as the body through
			// `toPost2`.
			String s = Constants.MD5Prefix + "SubmitUserCashOutInfo" + time; // MAC密钥
			String macString = MD5.getMD5(s.getBytes());
			String request_params = "&LoginID=" + MyApplication.getLoginBean().getLoginID() + "&Mac="
					+ macString + "&t=" + time + "&ClientType=" + Constants.ClientType;
			String strReturn = gpo.toPost2(Constants.weburl + "AjaxServiceForCalLife.aspx?method=SubmitUserCashOutInfo"
							+ request_params, postJson);
			if (strReturn == null || strReturn.trim().equals("")) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
				handler.sendMessage(msg);
			} else {
				Log.i(TAG, strReturn);
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String Message = mainjsonObj.getString("Message");
				if (code.equals("0")) {
					// `getString` throws if `JsonData` is absent, so a `"0"` response without it
					// is reported through the catch as an error.
					mainjsonObj.getString("JsonData");
					handler.sendEmptyMessage(0); // 成功
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "失败：" + Message;
					handler.sendMessage(msg);
				}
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
	 * Case -1 shows the text the worker thread put in `msg.obj`; case 0 confirms submission and
	 * closes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -101:
				Toast.makeText(OutAccountActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(OutAccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 0:// 提交成功
				Toast.makeText(OutAccountActivity.this, "提现申请已提交成功，请等待平台确认！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
}
