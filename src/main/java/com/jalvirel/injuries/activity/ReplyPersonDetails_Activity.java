/*
 * Shows one reply person's profile: image, name, address, phone and remark. initViews reads the
 * FromId and FromName extras and sets the title. When FromId is non-empty, it shows the progress
 * dialog and runs dopostAction on a new Thread. dopostAction posts a GetUserInfo request, stores
 * the first parsed record in bean, and signals mHandler. On code 0, mHandler calls Refersh to fill
 * the views from bean. Every reply dismisses the dialog.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.ReplyPersonBean;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.view.roundimgage.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReplyPersonDetails_Activity extends Activity {
	private static final String TAG = "ReplyPersonDetails_Activity";
	private TextView titleView, tv_reply_address, tv_reply_phone,
			tv_reply_remark, tv_reply_header;
	private ImageView imageBack;
	private RoundImageView reply_header;// 回复人头像
	private ProgressDialog pd;
	/**
	 * Written by the worker thread before message 0 is sent and read only by Refersh.
	 */
	private ReplyPersonBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replypersondetails_activity);

		initViews();
	}

	/**
	 * Codes: 0 means bean is ready, -1 carries the server's Message text in obj, and -2 shows a
	 * generic network error.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Refersh();

				break;
			case -1:
				String message = msg.obj.toString();
				Toast.makeText(ReplyPersonDetails_Activity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(ReplyPersonDetails_Activity.this,
						"网络不稳定，请稍后再试!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The address is province and city names joined with no separator. The image URL is
	 * Constants.weburl with the bean's relative image path appended.
	 */
	private void Refersh() {

		ImageLoader.getInstance().displayImage(
				Constants.weburl + bean.getImgPath(), reply_header);
		tv_reply_header.setText(bean.getReplyPersonName());
		tv_reply_address
				.setText(bean.getPrv_Name() + bean.getCity_Name());
		tv_reply_phone.setText(bean.getMobile());
		tv_reply_remark.setText(bean.getRemark());
	}

	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		final String FromId = getIntent().getStringExtra("FromId");

		String LawName = getIntent().getStringExtra("FromName");
		titleView = (TextView) findViewById(R.id.title_text);
		if (LawName != null && !"".equals(LawName)) {
			titleView.setText(LawName);
		}
		imageBack = (ImageView) findViewById(R.id.title_leftback);
		imageBack.setVisibility(View.VISIBLE);
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ReplyPersonDetails_Activity.this.finish();
			}
		});

		reply_header = (RoundImageView) findViewById(R.id.reply_header);
		tv_reply_header = (TextView) findViewById(R.id.tv_reply_header);
		tv_reply_address = (TextView) findViewById(R.id.tv_reply_address);
		tv_reply_phone = (TextView) findViewById(R.id.tv_reply_phone);
		tv_reply_remark = (TextView) findViewById(R.id.tv_reply_remark);

		
		// With no FromId, no request is made and the fields stay as the layout sets them.
		if (FromId!=null&&!"".equals(FromId)) {
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					dopostAction(FromId);
				};
			}).start();
		}
	

	}

	/**
	 * 请求回复人信息
	 * 
	 * @param FromId
	 */
	private void dopostAction(String FromId) {

		String loginId = MyApplication.getLoginBean().getLoginID();
		// Mac is the MD5 of Constants.MD5Prefix, the login ID and FromId, in that order.
		String macSource = Constants.MD5Prefix + loginId + FromId;
		String Mac = com.jalvirel.injuries.service.MD5.getMD5(macSource
				.getBytes());
		GetPostOper oper = new GetPostOper();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("LoginID", loginId));
		pairs.add((new BasicNameValuePair("FromID", FromId)));
		pairs.add((new BasicNameValuePair("Mac", Mac)));
		pairs.add((new BasicNameValuePair("ClientType", Constants.ClientType)));
		try {
			String strReturn = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=GetUserInfo", pairs);

			if (!"".equals(strReturn) && strReturn != null) {
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					// JsonData is itself a JSON string. Its "ds" field holds the array that Gson
					// turns into ReplyPersonBean objects.
					String JsonData = mainjsonObj.getString("JsonData");
					if ("0".equals(code)) {

						try {
							List<ReplyPersonBean> messageBeans = new ArrayList<ReplyPersonBean>();
							Gson gson = new Gson();
							JSONObject jsonObject = new JSONObject(JsonData);

							messageBeans = gson
									.fromJson(
											jsonObject.getString("ds"),
											new TypeToken<List<ReplyPersonBean>>() {
											}.getType());
							// Only the first record is used. An empty array throws here, and the
							// catch below turns it into the network error message.
							bean = messageBeans.get(0);
							mHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(-2);
						}
					} else {
						// A non-zero Code passes the server's Message text to the user.
						Message message = Message.obtain();
						message.obj = mainjsonObj.getString("Message");
						message.what = -1;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-2);
				}
			} else {
				// A blank reply, a parse error or a failed request all end as message -2.
				mHandler.sendEmptyMessage(-2);
			}
		} catch (Exception e) {

			e.printStackTrace();
			mHandler.sendEmptyMessage(-2);
		}
	}

}
