/*
 * Lists system messages fetched from the server and handles being opened from an XG push
 * notification. onResume decides whether to fetch: on every resume that comes with a notification
 * click, otherwise only on the first. getSystemData shows pd and runs doPostAction on a worker
 * thread. That method signs the current time with an MD5 MAC, posts it, fills list from the
 * reply's JsonData and reports to mHandler, which binds SysMessageAdapter on the main thread. A
 * "page" value of "System" in the push's custom content makes both back paths reopen MainActivity
 * instead of just finishing.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.SysMessageBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class System_Message_Activity extends Activity {

	private ListView mListView;
	private TextView titleView;
	private ImageView backView;
	/**
	 * Counts fetches made without a notification click; once it is 1, later resumes keep the list
	 * already shown.
	 */
	private int flag = 0;
	private SysMessageAdapter adapter;
	private ProgressDialog pd;
	/**
	 * Written on the worker thread before message 0 is sent; the adapter reads it only after that
	 * message arrives on the main thread.
	 */
	private List<SysMessageBean> list;
	/**
	 * Runs on the main thread. pd is created in getSystemData, so messages must arrive only after
	 * that call. what 9 skips the dismiss. -1 shows the server's Message from obj, -2 reports an
	 * empty or unreadable reply, and 0 binds list.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 9) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:
				String message = msg.obj.toString();
				Toast.makeText(System_Message_Activity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(System_Message_Activity.this, "请求出错请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;

			case 0:
				
				adapter = new SysMessageAdapter(System_Message_Activity.this);
				mListView.setAdapter(adapter);
				break;
			}
			return false;
		}
	});
	private static final String TAG = "System_Message_Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_activity);
		initViews();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.lv_system_message);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("系统消息");
		backView = (ImageView) findViewById(R.id.title_leftback);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//退回到前一个主界面
				if(XGPushFlag.equals("System")){
					Intent backIntent = new Intent(System_Message_Activity.this,MainActivity.class);
					// CLEAR_TOP closes any activities above an existing MainActivity in the task
					// and brings that instance forward.
					backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backIntent);
					finish();
				}else {
					finish();
				}
			}
		});
	}
	private void getSystemData() {
		// A new dialog is made on each call and replaces the previous one in pd, and the handler
		// dismisses that one.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		pd.show();
		new Thread() {

			public void run() {
				doPostAction();
			};

		}.start();
	}
	private void doPostAction() {
		GetPostOper postOper = new GetPostOper();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The same time string is sent as Time and signed into Mac.
		String fixedTime = String.valueOf(DateUtils.getStringToDate(DateUtils.getCurrentDate()));
		
		String strMd5 = Constants.MD5Prefix + fixedTime;// 待签名数据
		byte[] bytes = strMd5.getBytes();
		String MAC = MD5.getMD5(bytes);
		 try {
		 pairs.add(new BasicNameValuePair("Time", fixedTime));
		 pairs.add(new BasicNameValuePair("Mac", MAC));
		 pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
		 String strReturn = postOper
		 .toPost(Constants.weburl
		 + "AjaxServiceForCalLife.aspx?method=GetSystemMessage",
		 pairs);
		 // A null reply fails the second test, because "".equals(null) is false, and posts -2 like
		 // an empty one.
		 if (!"".equals(strReturn) && strReturn != null) {
			 Log.i(TAG, strReturn);
		 JSONObject jsonObject = new JSONObject(strReturn);
		 // Code, Message and JsonData must all be present even on failure. A missing key throws,
		 // and the catch posts -2 as for an empty reply.
		 String code = jsonObject.getString("Code");
		 String message = jsonObject.getString("Message");
		 String jsonData = jsonObject.getString("JsonData");
		 // Any code other than "0" shows the server's Message text through -1.
		 if("0".equals(code)) {
		 //解析json数据
		 Gson gson = new Gson();
		 list = new ArrayList<SysMessageBean>();
		 list = gson.fromJson(jsonData, new TypeToken<List<SysMessageBean>>(){}.getType());
		 // Only the what code is sent; the rows travel in the list field.
		 mHandler.sendEmptyMessage(0);
		 } else {
			 
			 Message msg = Message.obtain();
			 msg.what = -1;
			 msg.obj = message;
			 mHandler.sendMessage(msg);
			 
		 }
		 } else {
		 mHandler.sendEmptyMessage(-2);
		 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 mHandler.sendEmptyMessage(-2);
		 }
	}
	class SysMessageAdapter extends BaseAdapter {
		Context mContext;

		public SysMessageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.system_message_item, null);
				holder.tv_sysMessage_title = (TextView) convertView
						.findViewById(R.id.tv_sysMessage_title);
				holder.tv_sysMessage_content = (TextView) convertView
						.findViewById(R.id.tv_sysMessage_content);
				holder.tv_sysMessage_date = (TextView) convertView
						.findViewById(R.id.tv_sysMessage_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_sysMessage_title
					.setText(list.get(position).getPush_title());
			holder.tv_sysMessage_content.setText(list.get(position)
					.getPush_content());
			// push_time is passed through DateUtils.getDateToString for display.
			holder.tv_sysMessage_date.setText(DateUtils.getDateToString(list.get(position)
					.getPush_time()));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_sysMessage_title;
			private TextView tv_sysMessage_content;
			private TextView tv_sysMessage_date;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		/**解析点击信息推送信息**/
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(null != click) {
			/** 查询系统消息 **/
			getSystemData();
			String customContent = click.getCustomContent();// 获取自定义key-value
			if (customContent == null || customContent.length() == 0)
				return;
			JSONObject json;
			try {
				json = new JSONObject(customContent);
				// A missing "page" key throws into the catch and leaves XGPushFlag as it was.
				String oCustomKey = json.getString("page");
				XGPushFlag = oCustomKey;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(flag==0){
				flag++;
				/** 查询系统消息 **/
				getSystemData();
			}
		}
	}
	/**
	 * Holds either "" or the page value of the last notification click; both the title-bar back
	 * arrow and the back key check it.
	 */
	private String XGPushFlag = "";
	/**
	 * 按键拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Makes the same choice as the title-bar back arrow: reopen MainActivity for "System"
			// pushes, otherwise just finish.
			if(XGPushFlag.equals("System")){
				Intent backIntent = new Intent(System_Message_Activity.this,MainActivity.class);
				backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(backIntent);
				finish();
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
