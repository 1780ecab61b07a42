/*
 * Shows one lawyer's details, passed in as a serialized MyLawList_RecordBean under the "beans"
 * extra. It offers chat, SMS, a phone call and saving the lawyer to the user's favourites. The
 * back arrow, the three buttons and the right-hand title text all route through onClick. Saving
 * runs doShouCangAction on a new thread, which stores the server's Message text in a field and
 * signals mHandler to show it as a toast on the main thread. The avatar is loaded in onResume with
 * Universal Image Loader.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.MyLawList_RecordBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyLawerDetails_Activity extends Activity  implements View.OnClickListener{
	
	private Button btn_consult;
	private Button btn_message;
	private Button btn_call;
	
	private TextView titleView;
	private ImageView btnLeft;
	private TextView tvRight;
	private TextView tv_lawerName1;
	private TextView tv_goodAt;
	private TextView tv_address;
	private ImageView imgheader;
	/**
	 * Set from the Intent in initView; onClick and onResume read it without a null check, so the
	 * extra must be present.
	 */
	private MyLawList_RecordBean bean;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Written by the save thread before it signals mHandler, which reads it to show the server's
	 * own text.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawerdetails_activity);
		initView();
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		imageLoader = ImageLoader.getInstance();
		// Uses the default avatar while loading and for an empty URI, caches in memory and on
		// disk, and draws with 5-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(5)) //圆角
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
		// The loader must be initialised before onResume calls displayImage, which is why this
		// runs from onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		imgheader = (ImageView) findViewById(R.id.img_lawer1);
		tv_lawerName1 = (TextView) findViewById(R.id.tv_lawerName1);
		btn_consult = (Button) findViewById(R.id.btn_consult);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_call = (Button) findViewById(R.id.btn_call);
		tv_goodAt = (TextView) findViewById(R.id.tv_goodAt);
		
		titleView = (TextView) findViewById(R.id.title_text);
		tv_address = (TextView) findViewById(R.id.tv_address);
		titleView.setText("咨询");
		
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		tvRight=(TextView) findViewById(R.id.title_right_tvsend);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
		tvRight.setText("收藏");
		
		btn_consult.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		bean = new MyLawList_RecordBean();
		bean = (MyLawList_RecordBean) getIntent().getSerializableExtra("beans");
		
		tv_lawerName1.setText(bean.getLawName());
		tv_goodAt.setText(bean.getRemark());
		// Shows the province and city names joined by a single space.
		tv_address.setText(bean.getPrv_Name()+" "+bean.getCity_Name());
	}

	@Override
	public void onClick(View v) {
		// The mobile number is read on every click, even for back, so bean must be non-null by
		// then.
		String tel = bean.getMobile();
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		case R.id.btn_consult:
			intent = new Intent(MyLawerDetails_Activity.this, ChatActivity.class);
			intent.putExtra("ReplyPersonID", bean.getLawId());
			intent.putExtra("ReplyPersonName", bean.getLawName());
			intent.putExtra("ReplyImgPath", bean.getImgPath());
			startActivity(intent);
			break;
		case R.id.btn_message:
			// The smsto: URI opens a messaging app addressed to the lawyer with an empty body;
			// nothing is sent automatically.
			String strmsg = "smsto:"+bean.getMobile();  
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strmsg));  
			intent.putExtra("sms_body", ""); // 默认显示的短信内容
			startActivity(intent);
			break;
		case R.id.btn_call:
			// ACTION_CALL dials directly and needs the CALL_PHONE permission; without it
			// startActivity throws a SecurityException.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		case R.id.title_right_tvsend:
			shoucang();
			break;
		}
	}
	private void shoucang() {
		new Thread(){
			public void run() {
				doShouCangAction();
			};

		}.start();	
	}
	
	private void doShouCangAction() {
		// The Mac is the MD5 of a fixed prefix, the login ID and the lawyer ID concatenated, using
		// the default charset.
		String sendmd5="MAC_SALT_PLACEHOLDER"+MyApplication.getLoginBean().getLoginID()+bean.getLawId();
		byte[] data=sendmd5.getBytes();
		String macString=MD5.getMD5(data);
		try {
			GetPostOper post= new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("LawId", bean.getLawId()));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			String strReturn = post.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadUserFavLawyer",params);
			Log.i("LawerDetails_Activity", strReturn);
			try {
				// Code "0" sends 0 and any other code sends -1, but both show the same Message
				// text, so the toast wording comes entirely from the server. A reply lacking Code
				// or Message is only logged.
				JSONObject jsonObject=new JSONObject(strReturn);
				String code=jsonObject.getString("Code");
				message=jsonObject.getString("Message");
				if("0".equals(code)){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(-1);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	    
		/**
		 * Created on the main thread with the activity, so it can show toasts on behalf of the
		 * worker thread.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 0:

					Toast.makeText(MyLawerDetails_Activity.this, message, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					Toast.makeText(MyLawerDetails_Activity.this, message, Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
				return false;
			}
		});
	@Override
	protected void onResume() {
		// Runs on every resume, so the avatar is requested again after returning from chat, SMS or
		// a call; the image path is appended to Constants.weburl.
		ImageLoader.getInstance().displayImage(Constants.weburl+bean.getImgPath(), imgheader, options);
		super.onResume();
	}

}
