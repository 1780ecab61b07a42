/*
 * Shows one lawyer's details, received as a serialized LawerBean under the "beans" extra, and
 * offers chat, SMS, a phone call and a favourite action. initView fills the text and wires the
 * clicks, and onResume loads the avatar through Universal Image Loader each time the screen comes
 * back. The favourite action runs on a worker thread: it posts LoginID, LawId, an MD5 Mac and
 * ClientType, stores the server's Message in a field, and signals mHandler, which shows that
 * message on the main thread.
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
import com.jalvirel.injuries.bean.LawerBean;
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

/**
 * 律师详情
 * 
 */
public class LawerDetails_Activity extends Activity implements View.OnClickListener {
	private ImageView btnLeft;
	private TextView titleView;
	private Button btn_consult;// 在线咨询
	private Button btn_message;// 发短信
	private Button btn_call;// 打电话
	private TextView tv_lawerName1;
	private TextView tv_goodAt;
	private TextView tvaddress;// 地区
	private TextView tvRight;// 收藏
	private ImageView imgheader;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Taken from the launching Intent; every click and onResume read it, so the extra must be
	 * present.
	 */
	private LawerBean bean;
	// 服务器返回的提示信息
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawerdetails_activity);
		initView();

	}

	private void initView() {
		// 初始化图片加载器
		imageLoader = ImageLoader.getInstance();
		// Placeholder and empty-URI images fall back to default_avatar, and loaded avatars are
		// drawn with rounded corners of radius 5.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this)); // 初始化到所在类中
		imgheader = (ImageView) findViewById(R.id.img_lawer1);
		tv_lawerName1 = (TextView) findViewById(R.id.tv_lawerName1);
		btn_consult = (Button) findViewById(R.id.btn_consult);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_call = (Button) findViewById(R.id.btn_call);
		tv_goodAt = (TextView) findViewById(R.id.tv_goodAt);
		// 第一步：找到头部的TextView和ImageView
		titleView = (TextView) findViewById(R.id.title_text);
		// 第二步：显示需要显示的内容
		titleView.setText("咨询");
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		tvRight = (TextView) findViewById(R.id.title_right_tvsend);
		tvaddress = (TextView) findViewById(R.id.tv_address);
		btnLeft.setVisibility(View.VISIBLE);
		// 第三步:为TextView、ImageView添加点击事件
		btnLeft.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
		tvRight.setText("收藏");
		btn_consult.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		// 第四步:得到传递过来的数据
		bean = new LawerBean();
		// The freshly built bean is replaced at once by the extra; if the extra is missing, bean
		// becomes null.
		bean = (LawerBean) getIntent().getSerializableExtra("beans");// 取出数据,并通过LawerBean类进行赋值
		// 第五步：显示律师数据
		tv_lawerName1.setText(bean.getLawName() + "  " + bean.getMobile());
		tv_goodAt.setText(bean.getRemark());
		tvaddress.setText(bean.getPrv_Name() + "  " + bean.getCity_Name());
	}

	// 第七步:用户点击响应事件,在switch中进行分类
	@Override
	public void onClick(View v) {
		// The mobile number serves as the chat partner ID, the SMS recipient and the number to
		// dial.
		String tel = bean.getMobile();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_leftback:// 返回
			finish();
			break;
		case R.id.btn_consult:// 咨询(在线咨询)
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("ReplyPersonID", bean.getMobile());
			intent.putExtra("ReplyPersonName", bean.getLawName());
			intent.putExtra("ReplyImgPath", bean.getImgPath());
			startActivity(intent);
			break;
		case R.id.btn_message:// 发短信
			String strmsg = "smsto:" + bean.getMobile();
			// An smsto: URI with an empty body opens the messaging app with the recipient filled
			// in.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strmsg));
			intent.putExtra("sms_body", "");
			startActivity(intent);
			break;
		case R.id.btn_call:// 打电话
			// ACTION_CALL dials straight away rather than opening the dialer, which requires the
			// CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		case R.id.title_right_tvsend:// 收藏律师
			shoucang();
			break;
		default:
			break;
		}
	}

	// 开启线程进行律师的收藏
	private void shoucang() {
		new Thread() {
			@Override
			public void run() {
				doShouCangAction();
			}
		}.start();
	}

	// 进行律师的收藏
	private void doShouCangAction() {
		String macString = "";
		// 生成MD5
		String st = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID()
				+ bean.getLawId();
		byte[] b = st.getBytes(); // 字节数组
		macString = MD5.getMD5(b);
		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("LoginID", MyApplication
					.getLoginBean().getLoginID()));
			data.add(new BasicNameValuePair("LawId", bean.getLawId()));
			data.add(new BasicNameValuePair("Mac", macString));
			data.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			// 发送POST请求
			String strReturn = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadUserFavLawyer",
					data);
			Log.i("LawerDetails_Activity", strReturn);
			try {
				// 第一步：获取服务器返回的数据（返回JSON格式的数据）
				JSONObject jsonObject = new JSONObject(strReturn);

				// 第二步，解析数据
				String code = jsonObject.getString("Code");

				// 获取提示信息
				message = jsonObject.getString("Message");

				// The server code only picks what 0 or -1; mHandler shows the server's message for
				// both.
				if ("0".equals(code)) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(-1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				Toast.makeText(LawerDetails_Activity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(LawerDetails_Activity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	// 加载律师头像
	@Override
	protected void onResume() {
		// Image paths are relative to Constants.weburl; loading here uses the options set in
		// initView, which runs before the first onResume.
		ImageLoader.getInstance().displayImage(
				Constants.weburl + bean.getImgPath(), imgheader, options);
		super.onResume();
	}
}
