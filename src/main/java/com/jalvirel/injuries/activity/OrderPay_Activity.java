/*
 * Shows an order's number and amount and lets the user pay it by one of two methods, each selected
 * with a checkbox. Submitting shows a spinner, then a worker thread checks the network, posts the
 * order number and method to the server and stores what comes back in fields. It then messages
 * `handler` on the main thread, which launches either the Alipay `PayTask` or a WeChat `PayReq`.
 * For Alipay, the signing key (`RSA_PRIVATE`) and the order string (`orderInfo`) must be set
 * before `aliPay` runs. The Alipay result comes back to `mHandler` on a second worker thread; the
 * WeChat request is sent with `api.sendReq`.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.util.PayResult;
import com.jalvirel.injuries.util.SignUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 订单支付Activity
 */
public class OrderPay_Activity extends Activity implements View.OnClickListener {
	private final static String TAG = "OrderPay_Activity";
	/**
	 * Set to the newest instance in `onCreate`; nothing in this class clears it.
	 */
	public static OrderPay_Activity instance = null;
	private TextView titleView;
	private ImageView leftbtn;
	private ImageButton btnRight;
	private TextView tv_orderpay_orderno;
	private TextView tv_orderpay_amount;
	private RelativeLayout rl_alipay;
	private RelativeLayout rl_wxpay;
	private CheckBox chx_alipay;
	private CheckBox chx_wxpay;
	private Button btnSubmit;
	/**
	 * `Amount` is only displayed, while `OrderNo` is also sent to the server in `submitPay`.
	 */
	private String Amount;
	private String OrderNo;
	private SharedPreferences sp;
	private ProgressDialog pd;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		instance = this;
		// Created once per activity; `wxPay` registers the app ID again before each request.
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		sp = getSharedPreferences("", MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("订单支付");
		leftbtn = (ImageView) findViewById(R.id.title_leftback); // 返回按钮
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		tv_orderpay_orderno = (TextView) findViewById(R.id.tv_orderpay_orderno);
		tv_orderpay_amount = (TextView) findViewById(R.id.tv_orderpay_amount);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_alipay.setOnClickListener(this);
		rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
		rl_wxpay.setOnClickListener(this);
		chx_alipay = (CheckBox) findViewById(R.id.chx_alipay);
		chx_alipay.setOnClickListener(this);
		chx_wxpay = (CheckBox) findViewById(R.id.chx_wxpay);
		chx_wxpay.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_orderpay_submit);
		btnSubmit.setOnClickListener(this);
		OrderNo = getIntent().getStringExtra("OrderNo");
		tv_orderpay_orderno.setText(OrderNo);
		Amount = getIntent().getStringExtra("Amount");
		tv_orderpay_amount.setText(Amount + "元");
	}

	/**
	 * Each row and its checkbox do the same thing, checking one method and unchecking the other,
	 * so after any of these clicks exactly one method is checked. Both submit buttons share
	 * `submit`.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_alipay:
			chx_alipay.setChecked(true);
			chx_wxpay.setChecked(false);
			break;
		case R.id.chx_alipay:
			chx_alipay.setChecked(true);
			chx_wxpay.setChecked(false);
			break;
		case R.id.rl_wxpay:
			chx_alipay.setChecked(false);
			chx_wxpay.setChecked(true);
			break;
		case R.id.chx_wxpay:
			chx_alipay.setChecked(false);
			chx_wxpay.setChecked(true);
			break;
		case R.id.title_leftback: // 返回按钮
			finish();
			break;
		case R.id.btn_orderpay_submit: // 提交按钮
			submit();
			break;
		case R.id.title_right_submit: // 提交按钮
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * The spinner is shown on the UI thread, but the network check and the POST run on a new
	 * thread because Android forbids network I/O on the main thread. Every branch of that thread
	 * ends by sending a message to `handler`, which dismisses the spinner.
	 */
	private void submit() {
		pd.show();
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(OrderPay_Activity.this)) { // 判断有无网络
					submitPay();
				} else {
					handler.sendEmptyMessage(-101);
				}
			};
		}.start();
	}

	private void submitPay() {
		// If both boxes were somehow checked, the second test wins and `"tenapp"` is sent. If
		// neither is checked, the empty type stops the request before anything goes to the
		// network.
		String PayType = "";
		if (chx_alipay.isChecked()) {
			PayType = "aliapp";
		}
		if (chx_wxpay.isChecked()) {
			PayType = "tenapp";
		}
		if ("".equals(PayType)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "付款方式不能为空！";
			handler.sendMessage(msg);
		} else {
			try {
				GetPostOper gpo = new GetPostOper();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String time = DateUtils.getCurrentTime(); // 当前时间戳
				// The same `time` value is both hashed into `Mac` and sent as `t`, so the two
				// parameters always agree within one request.
				String s = Constants.MD5Prefix + "pay" + time; // MAC密钥
				String macString = MD5.getMD5(s.getBytes());
				params.add(new BasicNameValuePair("Mac", macString));
				params.add(new BasicNameValuePair("t", time));
				params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean()
						.getLoginID()));
				params.add(new BasicNameValuePair("OrderNo", OrderNo));
				params.add(new BasicNameValuePair("PayType", PayType));
				params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
				String strReturn = gpo.toPost(Constants.weburl + "Order.ashx?method=pay", params);
				if (strReturn == null || strReturn.trim().equals("")) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "后台没有返回值，请稍后再试！";
					handler.sendMessage(msg);
				} else {
					// the response carries the signing key, so it is not logged
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String Message = mainjsonObj.getString("Message");
					// `Code` `"0"` means success. For Alipay, `JsonData` becomes the signing key
					// and `DetailMessage` the unsigned order string. For WeChat, `JsonData` is
					// parsed as a JSON object of payment fields. These fields are assigned before
					// the message is sent, so the main thread sees them when the message is
					// handled.
					if (code.equals("0")) {
						String JsonData = mainjsonObj.getString("JsonData");
						if (PayType.equals("aliapp")) {
							RSA_PRIVATE = JsonData;
							orderInfo = mainjsonObj.getString("DetailMessage");
							handler.sendEmptyMessage(0);
						} else if (PayType.equals("tenapp")) {
							wxJsonobj = new JSONObject(JsonData);
							handler.sendEmptyMessage(1); // 微信支付
						}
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
	}

	/**
	 * The spinner is dismissed first for every message. Cases 0 and 1 re-check the checkbox, so if
	 * the user switched methods while the request was running, no payment is launched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -101:
				Toast.makeText(OrderPay_Activity.this, "无网络连接", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0: // 支付宝支付
				if(chx_alipay.isChecked()){
					aliPay();
				}
				break;
			case 1: // 微信支付
				if(chx_wxpay.isChecked()){
					wxPay();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * ali pay
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Filled from the server's `JsonData` in `submitPay`; it is read only by `sign`.
	 */
	private String RSA_PRIVATE;
	
	/**
	 * Filled from `DetailMessage`; it is both the text that is signed and the prefix of `payInfo`.
	 */
	private String orderInfo;

	/**
	 * Receives the `PayTask` result string. Status `"9000"` opens the success screen and finishes
	 * this one. `"8000"` only shows a toast and keeps the page open. Any other status shows the
	 * failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderPay_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrderPay_Activity.this, OrderPaySuccess_Activity.class);
					OrderPay_Activity.this.startActivity(intent);
					OrderPay_Activity.this.finish();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderPay_Activity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(OrderPay_Activity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Builds the string `payInfo` = `orderInfo` + `&sign="<url-encoded sign>"&sign_type="RSA"`;
	 * for example, `a="1"` signed as `xyz` becomes `a="1"&sign="xyz"&sign_type="RSA"`. If UTF-8
	 * encoding were unsupported, the raw signature would be used unencoded.
	 */
	public void aliPay() {
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// `PayTask.pay` blocks until the user leaves the Alipay flow, which is why it runs
				// on its own thread and reports back through `mHandler`.
				PayTask alipay = new PayTask(OrderPay_Activity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Uses `RSA_PRIVATE` as the key, so `submitPay` must have stored it first.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended last to `payInfo`, after the signature.
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * WXPay
	 */
	private JSONObject wxJsonobj;
	/**
	 * Copies the server's fields into a `PayReq`. If any key is missing, `getString` throws, the
	 * request is not sent, and the user sees the error toast instead.
	 */
	public void wxPay() {
		try {
			api.registerApp(Constants.WX_APP_ID);
			PayReq req = new PayReq();
			req.appId = wxJsonobj.getString("Appid");
			req.partnerId = wxJsonobj.getString("Partnerid");
			req.prepayId = wxJsonobj.getString("Prepayid");
			req.nonceStr = wxJsonobj.getString("Noncestr");
			req.timeStamp = wxJsonobj.getString("Timestamp");
			req.packageValue = wxJsonobj.getString("Package");
			req.sign = wxJsonobj.getString("Sign");
			req.extData = "app data";
			api.sendReq(req);
		} catch (Exception e) {
			Toast.makeText(OrderPay_Activity.this, "微信支付出错！", Toast.LENGTH_SHORT).show();
		}
	}
}
