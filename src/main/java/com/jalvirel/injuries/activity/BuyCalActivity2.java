/*
 * Lets the user choose Alipay or WeChat Pay for the order passed in through the intent extras,
 * then starts that payment. A submit click shows a spinner and runs submitPay on a background
 * thread, which posts the order to the server's pay method. The reply comes back to the main
 * thread through handler, where code 0 starts aliPay and code 1 starts wxPay. aliPay signs the
 * server-supplied order string, runs the Alipay PayTask on its own thread and reports through
 * mHandler, which opens BuyCalActivity3 on success. The fields RSA_PRIVATE, orderInfo and
 * wxJsonobj carry the server reply from the worker thread to the pay methods, so they are set
 * before handler gets its message.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class BuyCalActivity2 extends Activity implements View.OnClickListener {
	private static final String TAG = "TelConsultActivity2";
    private TextView titleView;
    private RelativeLayout rl_alipay, rl_wxpay;
    private ImageView leftbtn;
    private ImageButton btnRight;
    private CheckBox chx_alipay, chx_wxpay;
    private Button btnSubmit;
    private ProgressDialog pd;
    /**
     * Points at the most recently created instance, assigned in onCreate; it is public and static,
     * and nothing in this class reads it.
     */
    public static BuyCalActivity2 instance = null;
    /**
     * Intent extras read in onCreate: LawId and OrderNo go into the pay request, and Amount is
     * only displayed.
     */
    private String LawId, OrderNo, Amount;
    private TextView tv_amount;
    /**
     * Alipay signing key, taken from JsonData of a successful aliapp pay reply on the worker
     * thread before message 0 is sent.
     */
    private String RSA_PRIVATE;
    private IWXAPI api;
    /**
     * WeChat payment fields parsed from JsonData when PayType is tenapp; wxPay reads them after
     * message 1.
     */
    private JSONObject wxJsonobj;

    /**
     * The what code for Alipay results sent to mHandler, kept apart from handler, which uses -101,
     * -1, 0 and 1.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出的“同步通知参数”执行验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BuyCalActivity2.this,
                                "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        // On success the next screen starts and this one finishes, so Back from
                        // BuyCalActivity3 does not return to the method choice.
                        Intent intent = new Intent(BuyCalActivity2.this, BuyCalActivity3.class);
                        startActivity(intent);

                        BuyCalActivity2.this.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(BuyCalActivity2.this,
                                "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(BuyCalActivity2.this,
                                "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cal2);
        instance = this;
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("购买计算次数");

        leftbtn = (ImageView) findViewById(R.id.title_leftback);
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setOnClickListener(this);
        btnRight = (ImageButton) findViewById(R.id.title_right_submit);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_wxpay.setOnClickListener(this);
        chx_alipay = (CheckBox) findViewById(R.id.chx_alipay);
        chx_alipay.setOnClickListener(this);
        chx_wxpay = (CheckBox) findViewById(R.id.chx_wxpay);
        chx_wxpay.setOnClickListener(this);

        btnSubmit = (Button) findViewById(R.id.btn_tel_consult_submit);
        btnSubmit.setOnClickListener(this);

        LawId = getIntent().getStringExtra("LawId");
        OrderNo = getIntent().getStringExtra("OrderNo");
        Amount = getIntent().getStringExtra("Amount");

        // Amount is shown as received, with the yuan suffix; it is not parsed or checked here.
        tv_amount.setText(Amount + "元");
    }


    @Override
    public void onClick(View v) {
        // The two rows and their checkboxes act as one radio group: tapping a row or its box
        // checks that method and unchecks the other. Both the bottom button and the title-bar
        // button call submit.
        switch (v.getId()) {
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
            case R.id.btn_tel_consult_submit:
                submit();
                break;
            case R.id.title_leftback:
                finish();
                break;
            case R.id.title_right_submit:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the spinner, then checks the network and calls submitPay on a new thread so the HTTP
     * post stays off the main thread; the offline branch and each path in submitPay post a message
     * to handler, which dismisses the spinner.
     */
    private void submit() {
        pd.show();
        new Thread() {
            @Override
            public void run() {
                if (NetHelper.checkNetWorkStatus(BuyCalActivity2.this))
                    submitPay();
                else
                    handler.sendEmptyMessage(-101);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd.isShowing()) pd.dismiss();
            switch (msg.what) {
                case -101:
                    Toast.makeText(BuyCalActivity2.this, "无网络连接", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(BuyCalActivity2.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    if (chx_alipay.isChecked())
                        aliPay();
                    break;
                case 1:
                    if (chx_wxpay.isChecked())
                        wxPay();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread. PayType comes from the checkboxes; if both were checked, tenapp
     * wins because it is tested last.
     */
    private void submitPay() {
        String PayType = "";
        if (chx_alipay.isChecked()) {
            PayType = "aliapp";
        }
        if (chx_wxpay.isChecked()) {
            PayType = "tenapp";
        }
        // No method chosen: report it through message -1 without contacting the server.
        if ("".equals(PayType)) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "付款方式不能为空！";
            handler.sendMessage(msg);
        } else {
            try {
                GetPostOper gpo = new GetPostOper();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Mac is the MD5 of the shared prefix, the literal "pay" and the current time, and
                // t sends that same time string, so both must come from this one value.
                String time = DateUtils.getCurrentTime();
                String signSource = Constants.MD5Prefix + "pay" + time;
                String macString = MD5.getMD5(signSource.getBytes());
                params.add(new BasicNameValuePair("LawId", LawId));
                params.add(new BasicNameValuePair("Mac", macString));
                params.add(new BasicNameValuePair("t", time));
                params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
                params.add(new BasicNameValuePair("OrderNo", OrderNo));
                params.add(new BasicNameValuePair("PayType", PayType));
                params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

                // Posts to Order.ashx with method=pay; a null or blank reply is reported below as
                // no response from the server.
                String strReturn = gpo.toPost(Constants.weburl + "Order.ashx?method=pay", params);
                if (strReturn != null && !strReturn.trim().equals("")) {
                    JSONObject mainjsonObj = new JSONObject(strReturn);
                    String code = mainjsonObj.getString("Code");
                    String Message = mainjsonObj.getString("Message");
                    // Code "0" means accepted. JsonData then holds the signing key for aliapp or a
                    // JSON object of WeChat fields for tenapp, and DetailMessage holds the Alipay
                    // order string; each field is set before its message is sent.
                    if (code.equals("0")) {
                        String JsonData = mainjsonObj.getString("JsonData");
                        if (PayType.equals("aliapp")) {
                            RSA_PRIVATE = JsonData;
                            orderInfo = mainjsonObj.getString("DetailMessage");
                            handler.sendEmptyMessage(0);
                        }
                        if (PayType.equals("tenapp")) {
                            wxJsonobj = new JSONObject(JsonData);
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        // Rejected by the server: the reply's Message is shown after a failure
                        // prefix.
                        msg.obj = "失败：" + Message;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "后台没有返回值，请稍后再试！";
                    handler.sendMessage(msg);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "出错：" + ex.getMessage();
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Builds payInfo as the order string, then &sign="<url-encoded signature>", then
     * &sign_type="RSA". For example, orderInfo a=1 with signature S gives
     * a=1&sign="S"&sign_type="RSA". Encoding turns characters such as +, / and = into % escapes;
     * if encoding throws, the raw signature is kept.
     */
    public void aliPay() {
        String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask.pay blocks while the Alipay flow runs, so it is called on its own thread, and
        // its result string is passed to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyCalActivity2.this);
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
     * Alipay order string from DetailMessage of the pay reply; null until a successful aliapp
     * request.
     */
    private String orderInfo;

    /**
     * Signs content with RSA_PRIVATE through SignUtils; submitPay must have set both the key and
     * orderInfo first.
     */
    private String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Copies the server fields Appid, Partnerid, Prepayid, Noncestr, Timestamp, Package and Sign
     * into a PayReq and hands it to WeChat; no reply is awaited here. A missing key throws, and
     * only a toast is shown.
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
            req.extData = "app data"; // optional
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            api.sendReq(req);

        } catch (Exception e) {
            Toast.makeText(this, "微信支付出错！", Toast.LENGTH_SHORT).show();
        }
    }

}
