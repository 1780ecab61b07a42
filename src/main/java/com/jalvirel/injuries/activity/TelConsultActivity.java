/*
 * Collects a paid-consultation order (callback phone, a chosen lawyer product and the question
 * text) and creates it on the server before handing off to the payment screen. Tapping the product
 * row opens LawyerProduct_Activity for a result, and onActivityResult stores the picked product's
 * name, series and price. Either submit button shows a spinner and runs the network check,
 * validation and POST on a worker thread. The worker reports back through handler, which hides the
 * spinner and either shows an error toast or opens TelConsultActivity2 with the new order.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.ConsultOrderBean;
import com.jalvirel.injuries.bean.LawerProductBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TelConsultActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "TelConsultActivity";
	private ImageView leftbtn;
	private ImageButton btnRight;
	private TextView titleView;
	private Button btnSubmit;
	private RelativeLayout rl_tel_consult_product;
	private TextView tvProductName;
	private EditText et_tel_consult_tel;
	private EditText et_tel_consult_content;
	/**
	 * Request code for the product picker; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int SEL_PRODUCT = 1;
	/**
	 * Zero means no product has been picked yet, and SubmitOrder rejects the order while it stays
	 * zero.
	 */
	private int ProductSeries = 0;
	/**
	 * Price of the picked product, sent as the double's string form, so 30 becomes "30.0".
	 */
	private double Amount = 0;
	private ProgressDialog pd;
	/**
	 * Filled by the worker thread just before it sends message 0, and read by the handler's case 0
	 * to build the next screen's extras.
	 */
	private ConsultOrderBean bean;
	/**
	 * Taken from the launching intent and forwarded to the picker, the order request and the
	 * payment screen; it is null if the extra was not supplied.
	 */
	private String LawId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_consult);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("付费咨询");
		
		rl_tel_consult_product = (RelativeLayout)findViewById(R.id.rl_tel_consult_product);
		rl_tel_consult_product.setOnClickListener(this);
		
		tvProductName = (TextView)findViewById(R.id.tv_tel_consult_product);
		
		et_tel_consult_tel = (EditText)findViewById(R.id.et_tel_consult_tel);
		// Pre-fills the callback number with the logged-in user's mobile, which the user may edit
		// before submitting.
		et_tel_consult_tel.setText(MyApplication.getLoginBean().getMobile());
		et_tel_consult_content = (EditText)findViewById(R.id.et_tel_consult_content);
		
		
		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		btnRight  = (ImageButton) findViewById(R.id.title_right_submit);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		btnSubmit = (Button)findViewById(R.id.btn_tel_consult_submit);
		btnSubmit.setOnClickListener(this);
		
		LawId = this.getIntent().getStringExtra("LawId");
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though messages come from the worker. The message codes are -1 for a toast of msg.obj, -101
	 * for no network, and 0 for an order that was created.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing first means every outcome ends the spinner that submit() showed.
			if(pd.isShowing())
			{
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(TelConsultActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case -101:  //无网络连接
				Toast.makeText(TelConsultActivity.this,
						"无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				    // The payment screen gets the order number and amount from the parsed bean,
				    // not from the local fields. finish() removes this form so Back does not
				    // return to an order that has already been submitted.
				    Intent intent = new Intent(TelConsultActivity.this,TelConsultActivity2.class);
				    intent.putExtra("LawId", LawId);
				    intent.putExtra("OrderNo", bean.getOrderNo());
				    intent.putExtra("Amount", String.valueOf(bean.getAmount()));
					startActivity(intent);
					finish();
				break;

			
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The title-bar submit icon and the bottom button both lead to the same submit().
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
		case R.id.rl_tel_consult_product:
			
			Intent intent = new Intent(this, LawyerProduct_Activity.class);
			intent.putExtra("LawId", LawId);
			intent.putExtra("OperType", "0");
			// The picker's reply arrives in onActivityResult under SEL_PRODUCT.
			this.startActivityForResult(intent, SEL_PRODUCT);
			break;
		}
	}
	
	/**
	 * The spinner is shown on the UI thread, and the network check and HTTP call run on a new
	 * thread because Android forbids network I/O on the main thread. Each branch of SubmitOrder
	 * ends by sending a message, which is what dismisses the spinner.
	 */
	private void submit()
	{
		pd.show();
		new Thread() {

			public void run() {
				boolean isNetOK = NetHelper
						.checkNetWorkStatus(TelConsultActivity.this);
				if (isNetOK) {
					SubmitOrder();
				} else {
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();
	}
	/**
	 * Runs on the worker thread. It checks phone, then product, then content, and the first empty
	 * one sends a -1 message without contacting the server.
	 */
	private void SubmitOrder() {
		String tel = et_tel_consult_tel.getText().toString();
		String content = et_tel_consult_content.getText().toString();
		// The label text is read only so an empty product name also counts as no product.
		String productname = tvProductName.getText().toString();
		
		if(tel==null||"".equals(tel))
		{
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "接听电话不能为空！";
			handler.sendMessage(msg);
		}
		else if(ProductSeries==0||"".equals(productname))
		{
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "咨询商品不能为空！";
			handler.sendMessage(msg);
		}
		else if(content==null||"".equals(content))
		{
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "相关咨询内容不能为空！";
			handler.sendMessage(msg);
		}
		else
		{
			/**2、处理数据**/
			try
			{
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The same timestamp goes into both the MD5 input (prefix + "make" + time) and the "t"
			// field, so the two stay consistent.
			String time = DateUtils.getCurrentTime();
			String md5Source = Constants.MD5Prefix + "make" + time;
			String macString = MD5.getMD5(md5Source.getBytes());

			params.add(new BasicNameValuePair("LawId",LawId));
			params.add(new BasicNameValuePair("msg",content));
			params.add(new BasicNameValuePair("callback", tel));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("Series",String.valueOf(ProductSeries)));
			params.add(new BasicNameValuePair("Amount",String.valueOf(Amount)));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			// The reply is expected as JSON with Code, JsonData and Message fields.
			String url = Constants.weburl+ "Order.ashx?method=make";
			String strReturn = gpo.toPost(url, params);
			// A null or blank reply becomes a -1 toast asking the user to refresh and retry.
			if (strReturn != null
					&& !strReturn.trim().equals("")) {
				JSONObject	mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData");
				if (code.equals("0")) {
					Gson gson =new Gson();
					// bean must be assigned before message 0 is sent, since the handler
					// dereferences it immediately.
					bean=gson.fromJson(jsonDataString, new TypeToken<ConsultOrderBean>(){}.getType());
					handler.sendEmptyMessage(0);
				}
				else
				{
					Message msg = new Message();
					msg.what = -1;
					// A non-zero Code shows the server's own Message text.
					msg.obj = mainjsonObj.getString("Message");
					handler.sendMessage(msg);
				}
			} 
			else 
			{
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请刷新重试";
				handler.sendMessage(msg);
			}
			}catch(Exception ex)
			{
				// Any exception, such as a network failure or a missing JSON key (getString
				// throws), becomes a toast prefixed with the exception message.
				ex.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "出错："+ex.getMessage();
				handler.sendMessage(msg);
			}
		}
	}
	
	 /**
     * 选择产品
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result intent leaves the previous product selection unchanged.
		if(data != null){
			switch(requestCode)
			{
				case SEL_PRODUCT:
					if(resultCode == RESULT_OK){
						// This local bean shadows the order field. Name, series and price are
						// copied into the fields that SubmitOrder reads.
						LawerProductBean bean = (LawerProductBean) data.getSerializableExtra("ProductInfo");
						tvProductName.setText(bean.getProductName());
						ProductSeries = bean.getSeries();
						Amount = bean.getProductPrice();
					}
                    break;
			}
		}
	}
}
