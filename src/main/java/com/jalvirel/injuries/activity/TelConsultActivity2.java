/*
 * Takes the order created by TelConsultActivity, shows its amount and lets the user pick one of
 * two mutually exclusive payment methods. Submit asks the server, on a worker thread, to prepare
 * payment for the order with "aliapp" or "tenapp". For "aliapp" the reply supplies a signing key
 * and an order string, which aliPay signs and passes to the Alipay PayTask on another thread, and
 * mHandler reads the SDK result. For "tenapp" the reply's JsonData becomes wxJsonobj, which wxPay
 * copies into a WeChat PayReq. handler carries the server outcome back to the UI thread and
 * launches the chosen payment only if its checkbox is still ticked.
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
import android.util.Log;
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

public class TelConsultActivity2 extends Activity implements View.OnClickListener {
	private static final String TAG = "TelConsultActivity2";
	private ImageView leftbtn;
	private ImageButton btnRight;
	private TextView titleView;
	private Button btnSubmit;
	private ProgressDialog pd;
	/**
	 * Holds the most recently created instance of this screen, set in onCreate.
	 */
	public static TelConsultActivity2 instance = null;
	private RelativeLayout rl_alipay;
	private RelativeLayout rl_wxpay;
	private CheckBox chx_alipay;
	private CheckBox chx_wxpay;
	private String LawId;
	private String OrderNo;
	/**
	 * Kept as the string formed on the previous screen, so "30.0" is shown as "30.0元".
	 */
	private String Amount;
	private TextView tv_telconsult_amount;
	private SharedPreferences sp;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_consult2);
		instance = this;
		// The WeChat API object is created here, and wxPay later registers the app id and sends
		// requests through it.
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		sp=getSharedPreferences("",MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("付费咨询");
		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		tv_telconsult_amount = (TextView)findViewById(R.id.tv_telconsult_amount);
		
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_alipay.setOnClickListener(this);
		rl_wxpay= (RelativeLayout) findViewById(R.id.rl_wxpay);
		rl_wxpay.setOnClickListener(this);
		chx_alipay = (CheckBox) findViewById(R.id.chx_alipay);
		chx_alipay.setOnClickListener(this);
		chx_wxpay = (CheckBox) findViewById(R.id.chx_wxpay);
		chx_wxpay.setOnClickListener(this);
		btnSubmit = (Button)findViewById(R.id.btn_tel_consult_submit);
		btnSubmit.setOnClickListener(this);
		
		LawId = this.getIntent().getStringExtra("LawId");
		OrderNo = this.getIntent().getStringExtra("OrderNo");
		Amount = this.getIntent().getStringExtra("Amount");
		
		tv_telconsult_amount.setText(Amount+"元");
	}

	/**
	 * Runs on the UI thread. Code 0 means the Alipay data is ready and code 1 means the WeChat
	 * data is ready. Each case re-checks its checkbox, so if the user switched method while the
	 * request was running, nothing is launched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(pd.isShowing())
			{
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(TelConsultActivity2.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case -101:  //无网络连接
				Toast.makeText(TelConsultActivity2.this,
						"无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 0: //支付宝
				if(chx_alipay.isChecked())
					aliPay();
			   break;
			case 1: //微信
				if(chx_wxpay.isChecked())
					wxPay();
			   break;
			
			}
		}
	};
	
	
	/**
	 * A separate handler for the Alipay SDK result. Its SDK_PAY_FLAG shares the value 1 with
	 * handler's WeChat code without clashing, because the two handlers receive different messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				// Only the status string decides the outcome below.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(TelConsultActivity2.this, "支付成功",
							Toast.LENGTH_SHORT)
					.show();
					// Only a 9000 status moves on to TelConsultActivity3 and closes this screen.
					Intent intent = new Intent(TelConsultActivity2.this,TelConsultActivity3.class);
					startActivity(intent);
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// Status 8000 only shows this toast and leaves the screen open; any other
					// status shows the failure toast.
					Toast.makeText(TelConsultActivity2.this, "支付结果确认中", Toast.LENGTH_SHORT)
					.show();			
				} 
				else {
					Toast.makeText(TelConsultActivity2.this, "支付失败", Toast.LENGTH_SHORT).show();
					
				}
				break;
			}

			default:
				
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_submit:
			submit();
			break;
		case R.id.title_leftback:
			finish();
			break;
			
		case R.id.btn_tel_consult_submit:
			submit();
			break;
		// A checkbox toggles itself before onClick runs, so forcing true keeps a repeat tap from
		// unticking the chosen method. Row and box taps behave identically.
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
		}
	}

	private void submit()
	{
		pd.show();
		new Thread() {

			public void run() {
				boolean isNetOK = NetHelper
						.checkNetWorkStatus(TelConsultActivity2.this);
				if (isNetOK) {
					submitPay();
				} else {
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread. When neither box is ticked it sends a -1 message without
	 * contacting the server.
	 */
	private void submitPay() {
		String PayType = "";
		if(chx_alipay.isChecked())
			PayType = "aliapp";
		if(chx_wxpay.isChecked())
			PayType = "tenapp";
		if ("".equals(PayType)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "付款方式不能为空！";
			handler.sendMessage(msg);
		} else {
			/** 2、处理数据 **/
			try {
				GetPostOper gpo = new GetPostOper();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String time = DateUtils.getCurrentTime();
				// Same signing scheme as order creation, but with the action word "pay" between
				// the prefix and the timestamp.
				String md5Source = Constants.MD5Prefix + "pay" + time;
				String macString = MD5.getMD5(md5Source.getBytes());
				params.add(new BasicNameValuePair("LawId", LawId));
				params.add(new BasicNameValuePair("Mac", macString));
				params.add(new BasicNameValuePair("t", time));
				params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
				params.add(new BasicNameValuePair("OrderNo", OrderNo));
				params.add(new BasicNameValuePair("PayType", PayType));
				params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

				String url = Constants.weburl + "Order.ashx?method=pay";
				String strReturn = gpo.toPost(url, params);
				if (strReturn != null && !strReturn.trim().equals("")) {
					Log.i(TAG, strReturn);
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String failMessage = mainjsonObj.getString("Message");
					if (code.equals("0")) {
						String JsonData = mainjsonObj.getString("JsonData");
						// Both fields must be set before message 0, because aliPay reads them on
						// the UI thread once the handler receives it.
						if(PayType.equals("aliapp"))
						{
							RSA_PRIVATE = JsonData;
							orderInfo = mainjsonObj.getString("DetailMessage");
							handler.sendEmptyMessage(0);
						  
						}
						else if(PayType.equals("tenapp"))
						{
							 // Parsing happens here on the worker thread, so a malformed JsonData
							 // ends in the catch below rather than in wxPay.
							 wxJsonobj = new JSONObject(JsonData);
							 handler.sendEmptyMessage(1);
						}
					}
					else {
						Message msg = new Message();
						msg.what = -1;
						// A non-zero Code shows the server's Message prefixed with "失败：".
						msg.obj = "失败：" + failMessage;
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
	}

	/**********************************支付宝支付***************************************/
	
	// 商户的私钥
	private String RSA_PRIVATE;
	/**
	 * Message code used by the payment thread to post the SDK result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private String orderInfo;
	/**
	 * Called from handler on the UI thread. It signs orderInfo with RSA_PRIVATE, URL-encodes the
	 * signature and builds orderInfo&sign="<encoded>"&sign_type="RSA". The blocking PayTask.pay
	 * call then runs on a new thread, and its raw result goes to mHandler.
	 */
	public void aliPay()
	{
		/**
		 * 签名
		 */
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the signature is left unencoded in payInfo.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(TelConsultActivity2.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Delegates to SignUtils using the key received from the server.
	 */
	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	
	/************************************微信支付*******************************************/
	
	private JSONObject wxJsonobj;
	
	private IWXAPI api;
	
	/**
	 * Called from handler on the UI thread. It copies the seven WeChat fields from wxJsonobj into
	 * a PayReq and sends it. A missing key makes getString throw, which ends in the toast below,
	 * and no payment result is handled in this screen.
	 */
	public void wxPay()
	{
		try{
			api.registerApp(Constants.WX_APP_ID);

			PayReq req = new PayReq();

			req.appId = wxJsonobj.getString("Appid");

			// 商家ID
			req.partnerId = wxJsonobj.getString("Partnerid");

			// 预支付订单
			req.prepayId = wxJsonobj.getString("Prepayid");

			// 随机数(防止篡改)
			req.nonceStr = wxJsonobj.getString("Noncestr");

			// 时间戳
			req.timeStamp =  wxJsonobj.getString("Timestamp");

			req.packageValue = wxJsonobj.getString("Package");

			// 签名
			req.sign =  wxJsonobj.getString("Sign");

			req.extData = "app data"; // optional


			// 支付
			api.sendReq(req);
		}
		catch(Exception ex)
		{
			Toast.makeText(TelConsultActivity2.this, "微信支付出错！", Toast.LENGTH_SHORT).show();
		}
	}
	
}
