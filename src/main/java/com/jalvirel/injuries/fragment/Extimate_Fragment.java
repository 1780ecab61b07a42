/*
 * Collects a work-injury compensation request (region, disability level, sex, age, average salary,
 * days off work), posts it to a web service and opens a result screen with the reply. initView
 * restores earlier inputs from SharedPreferences, and if no bound area name is stored yet it
 * starts a 2-second polling Runnable that handlerStop cancels once a name appears. The level and
 * area pickers report back through onActivityResult by result code. Calculate checks login and
 * inputs, shows the progress dialog and runs OnlineCalculate on a worker thread. Outcomes reach
 * messageHandler, which closes the dialog and shows failure toasts.
 */
package com.jalvirel.injuries.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.ChoiseGSDJ_Activity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.RegionalCount_Activity;
import com.jalvirel.injuries.bean.CountResultBean;
import com.jalvirel.injuries.util.MessagePack;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Extimate_Fragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = "Extimate_Fragment";
	private static Typeface typefacenormal = Typeface
			.create("微软雅黑", Typeface.NORMAL); // 抽象字体对象
	private static Typeface typefacebold = Typeface.create("微软雅黑", Typeface.BOLD); // 加粗字体对象
	private Button count;
	private TextView tv_levelGS, tvSex, tv_area_extimate;
	private RelativeLayout re_itemGSDJ, re_estimate_itemSEX, re_itemQY;
	private EditText et_age1, et_YGZ1, et_estimate_liu;
	
	/**
	 * Read from the "BindAreaID" preference in Calculate just before the request; the worker
	 * thread then sends it as "region".
	 */
	private String selcityid = "";
	private String nowArea = "";
	/**
	 * Defaults to "10", matching the "十级" label onResume shows when no level is stored; replaced
	 * from preferences in onResume or from the picker in onActivityResult, and sent as "level".
	 */
	private String Level = "10";
	/**
	 * Holds the chosen sexlist index as a string, "0" or "1", which is what the request sends.
	 */
	private String sex = "0";
	private String[] sexlist = new String[] { "男", "女" };
	/**
	 * Reset to an empty list in initView and replaced by the Gson parse in OnlineCalculate; the
	 * result screen receives it as the serializable extra "mData".
	 */
	private List<CountResultBean> beans;
	
	/**
	 * Created here, shown by Calculate and dismissed only in messageHandler.
	 */
	private ProgressDialog pd;
	private SharedPreferences sp;

	private AlertDialog add_addressdlg;
	private LinearLayout add_address_ok;
	private LinearLayout add_address_cancle;
	private Spinner add_province_box, add_city_box, add_area_box;
	private ArrayAdapter<String> provinceAdapter, cityAdapter, areaAdapter;
	
	private Handler messageHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("i", "Extimate_Fragment执行onCreate");

		// The same store holds the bound area and level this fragment reads, plus the inputs and
		// level choice it writes.
		sp = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// sp must exist before onCreateView, because initView reads it right away.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("i", " Extimate_Fragment 执行onCreateView");
		View v = inflater.inflate(R.layout.estimate_fragment, null);
		count = (Button) v.findViewById(R.id.btn_count);

		re_itemQY = (RelativeLayout) v.findViewById(R.id.re_itemQY);
		re_itemGSDJ = (RelativeLayout) v.findViewById(R.id.re_itemGSDJ);
		re_estimate_itemSEX = (RelativeLayout) v
				.findViewById(R.id.re_estimate_itemSEX);
		et_age1 = (EditText) v.findViewById(R.id.et_age1);
		et_YGZ1 = (EditText) v.findViewById(R.id.et_YGZ1);
		et_estimate_liu = (EditText) v.findViewById(R.id.et_estimate_liu);
		
		tv_area_extimate = (TextView) v.findViewById(R.id.tv_area_estimate);
		tv_levelGS = (TextView) v.findViewById(R.id.tv_levelGS);
		
		tvSex = (TextView) v.findViewById(R.id.tv_estimate_sex);
		initView();

		// Created on the UI thread, so messages sent from the worker thread are handled there.
		// Codes: 1 success, -1 service failure, 3 no network; any code except 6 dismisses the
		// dialog, and 1 does nothing more.
		messageHandler = new Handler(new Handler.Callback(){

			public boolean handleMessage(android.os.Message msg) {
				if(msg.what!=6)
				{
					pd.dismiss();
				}
				if (getActivity() == null) // left while the request ran: nothing to toast in
					return false;
				switch (msg.what) {
				case 3:
					Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(getActivity(),
							"调用后台失败,请稍后再试!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				return false;
			}
			
		});
		return v;
	}

	private void initView() {
		
		// A fresh list each time the view is built, so a result screen opened after a failed parse
		// gets an empty list.
		beans = new ArrayList<CountResultBean>();
		
		String btntext = sp.getString("BindAreaName", "");
		if (!"".equals(btntext) && btntext != null) {
			
			tv_area_extimate.setText(btntext);
		}
		else
		{
			tv_area_extimate.setText("请选择地区");
			// Starts polling for the area name, because the preference may be filled while this
			// screen is open.
			handler.post(task);	
		}
		
		re_itemGSDJ.setOnClickListener(this);
		count.setOnClickListener(this);
		re_estimate_itemSEX.setOnClickListener(this);
		re_itemQY.setOnClickListener(this);
		
		// The hint text is shrunk to 14 dip, independent of the EditText text size; the same span
		// is applied to all three hints.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		SpannableString ss = new SpannableString("请输入年龄");
		// 设置提示文字大小(sp)
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_age1.setHint(new SpannableString(ss));

		SpannableString ss2 = new SpannableString("受伤前12个月平均工资");
		// 设置提示文字大小(sp)
		ss2.setSpan(ass, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					et_YGZ1.setHint(new SpannableString(ss2));

		SpannableString ss3 = new SpannableString("暂停工作接受治疗和休息的天数");
		// 设置提示文字大小(sp)
		ss3.setSpan(ass, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_estimate_liu.setHint(new SpannableString(ss3));
		
		// Restores the values OnlineCalculate saved before its last request.
		String age = sp.getString("age", "");
		String StopDays = sp.getString("StopDays", "");
		String salary = sp.getString("salary", "");
		et_age1.setText(age);
		et_estimate_liu.setText(StopDays);
		et_YGZ1.setText(salary);
		
	}
	
	/**
	 * Created on the UI thread. Message 1 runs after task.run returns, so it removes the delayed
	 * repeat that run had just posted, and polling stops.
	 */
	final Handler handlerStop = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeCallbacks(task);
				break;

			}
			super.handleMessage(msg);
		}
	};
	
	//定时器
	private final Handler handler = new Handler();
	/**
	 * Checks the preference every 2000 ms. Once a name is found it shows it, queues message 1 and
	 * reposts itself; that repost is what handlerStop removes.
	 */
	private final Runnable task = new Runnable()
	{
		public void run()
		{
			String BindAreaName = sp.getString("BindAreaName", "");
			if(BindAreaName!=null&&!"".equals(BindAreaName))
			{
				tv_area_extimate.setText(BindAreaName);
				Message message = new Message();
				message.what = 1;
				handlerStop.sendMessage(message);
			}
						
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public void onDestroyView() {
		// The polling reads this view, so it ends with it; onCreateView starts it again.
		handler.removeCallbacks(task);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("Extimate_Fragment","Extimate_Fragment is onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		
		Log.i("Extimate_Fragment","Extimate_Fragment is onStop");
		super.onStop();
		
	}
	
	
	/**
	 * Request codes 2 and 0 are sent, but onActivityResult only tells the replies apart by result
	 * code.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.re_itemQY:
			intent = new Intent(getActivity(),
					AreaLoc_Chose_Activity.class);
			
			startActivityForResult(intent, 2);
			
			break;
		case R.id.re_itemGSDJ:
			intent = new Intent(getActivity(), ChoiseGSDJ_Activity.class);
			startActivityForResult(intent, 0);

			break;
		case R.id.re_estimate_itemSEX:
			choiseSex();
			break;
		case R.id.btn_count:
			Calculate();
			break;

		}

	}

	/**
	 * Runs again when a picker returns, so a level saved in preferences is shown. With nothing
	 * stored, the label says "十级" and Level keeps its current value.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String hurtLevel = sp.getString("hurtLevel", "");
		String hurtName = sp.getString("hurtName", "");
		if (hurtLevel == null || "".equals(hurtLevel)) {
			tv_levelGS.setText("十级");
		} else {
			tv_levelGS.setText(hurtName);
			if(!hurtLevel.equals(Level))
			{
				Level = hurtLevel;
			}
		}
	}

	/*
	 * 跳转回来的时候
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 4 carries a level pick. It is saved so that onResume and later sessions show
		// the same level, and Level is what the request sends.
		if (resultCode == 4) {

			String s = data.getExtras().getString("hurtName");
			String hurtLevel = data.getExtras().getString("hurtLevel");

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("hurtName", s);
			editor.putString("hurtLevel", hurtLevel);
			editor.commit();

			tv_levelGS.setText(s);
			Level = String.valueOf(hurtLevel);
		} 
		else if(resultCode == 1)
		{
			// Result code 1 carries an area name; an empty or missing name changes nothing. The
			// region ID sent later still comes from the "BindAreaID" preference, not from this
			// reply.
			String areaName = data.getStringExtra("areaName");
			
			if(areaName == null||"".equals(areaName))
				;
			else
			{
				TextView tv = new TextView(getActivity());
				tv = (TextView)getActivity().findViewById(R.id.title_area);
				
				// Updates the host activity's title_area view as well as this form's label.
				tv.setText(areaName);
				
				tv_area_extimate.setText(areaName);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void choiseSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("性别");
		builder.setItems(sexlist, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvSex.setText(sexlist[which]);
				// which is the tapped item's position, so 0 for "男" and 1 for "女".
				sex = String.valueOf(which);

				dialog.dismiss();
			}
		}).show();

	}

	private void Calculate() {
		// With an empty login ID the login screen opens and nothing is calculated.
		if ("".equals(MyApplication.getLoginBean().getLoginID())){
			Intent intent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(intent);
		}
		else{ 
		final String age = et_age1.getText().toString();
		final String salary1 = et_YGZ1.getText().toString();
		final String stopDays = et_estimate_liu.getText().toString();
		
		selcityid = sp.getString("BindAreaID", "");
		
		// Checks run in order: region, then age, then salary. Days off may be left empty and are
		// sent as "".
		if("".equals(selcityid)||selcityid == null)		
		{
			Toast.makeText(getActivity(), "请选择区域",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
		if ("".equals(age) || age == null) {
			Toast.makeText(getActivity(), "请输入年龄",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(salary1) || salary1 == null) {
			Toast.makeText(getActivity(), "请输入薪水",
					Toast.LENGTH_SHORT).show();
		} else {
			pd.setMessage("处理中...");
			pd.show();
			
			// Network work runs off the UI thread; the progress dialog is closed only through
			// messageHandler. The network check uses the activity of the tap, which the thread may
			// outlive.
			final Context context = getActivity();
			new Thread() {
				public void run() {
					if (NetHelper.checkNetWorkStatus(context)) {

						MessagePack msgpack = OnlineCalculate(
								salary1,
								age,
								stopDays,
								"");

						// Any code other than 0 means OnlineCalculate failed, and the cause is
						// only shown as the generic toast.
						if (msgpack.getCode() != 0) {
							Message msg = Message.obtain();
							msg.what = -1;
							messageHandler.sendMessage(msg);
						} else {

							// Message 1 only closes the dialog. The result screen is started from
							// this worker thread afterwards.
							Message msg = Message.obtain();
							msg.what = 1;
							messageHandler.sendMessage(msg);
							if (getActivity() == null) // left while the request ran: no screen to open from
								return;

							Intent intent;
							intent = new Intent(getActivity(),
									RegionalCount_Activity.class);

							Bundle bundle = new Bundle();

							// "count" gets the reply's Mac field, and "level" gets the displayed
							// level label rather than the numeric Level.
							intent.putExtra("count", msgpack.getMac());
							intent.putExtra("message", msgpack
									.getMessage());
							intent.putExtra("level", tv_levelGS
									.getText());
							intent.putExtra("XmlData", msgpack
									.getXmlData());
							intent.putExtra("JsonData", msgpack
									.getJsonData());

							bundle.putSerializable("mData",
									(Serializable) beans);
							intent.putExtras(bundle);

							startActivity(intent);
						}
					} else {
						messageHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		}
		}
		}
	}

	/**
	 * Runs on the worker thread. It saves the inputs first, so they come back in initView even if
	 * the request fails. It returns code 0 only when the reply's "Code" is "0"; an empty reply,
	 * bad JSON, a missing key or a non-zero Code all end as code -1 carrying the exception
	 * message.
	 */
	protected MessagePack OnlineCalculate(String salary1,
			String age, String stopDays, String uuid) {

		MessagePack msgpack = new MessagePack();
		

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("age", age);
		editor.putString("salary", salary1);
		editor.putString("StopDays", stopDays);
		editor.commit();
		

		try {

			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("LoginID",
					MyApplication.getLoginBean().getLoginID())); //登录ID
			params.add(new BasicNameValuePair("region",
					selcityid));
			params.add(new BasicNameValuePair("level", String
					.valueOf(Level))); //伤残等级
			params.add(new BasicNameValuePair("salary", salary1));

			params.add(new BasicNameValuePair("age", age));
			params.add(new BasicNameValuePair("sex", sex));//0男 1女
			params.add(new BasicNameValuePair("StopDays", stopDays));//暂停工作天数
			params.add(new BasicNameValuePair("UUID", uuid));//用户UUID
			params.add(new BasicNameValuePair("Mac", ""));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));

			// Builds a log line of the parameters, for the Log.i call below only.
			String sendString = "sendmessage[";
			for (int x = 0; x < params.size(); x++) {
				sendString += (params.get(x) + ",");
				sendString += "]";
			}
			
			Log.i(TAG,sendString);
			
			String strReturn = gpo
					.toPost(
							Constants.weburl
									+ "AjaxServiceForCalLife.aspx?method=GetInjuryAmt2",
							params);
			Log.i(TAG,strReturn);
			if (strReturn == null || strReturn.trim().equals(""))
				throw new Exception("调后台出错，请确定能否连网");

			try {

				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String message = mainjsonObj.getString("Message");
				String DetailMessage = mainjsonObj
						.getString("DetailMessage");
				String XmlData = mainjsonObj.getString("XmlData");
				String Mac = mainjsonObj.getString("Mac");
				String JsonData = mainjsonObj.getString("JsonData");

				Gson gson = new Gson();
				// A failed parse is only printed. beans is assigned before the Code check, so even
				// a failing reply with parsable XmlData replaces it.
				try {
					beans = gson
							.fromJson(
									XmlData,
									new TypeToken<List<CountResultBean>>() {
									}.getType());

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The server's Message becomes the exception text, which the outer catch copies
				// into msgpack.
				if (!code.equals("0"))
					throw new Exception(message);

				msgpack.setCode(0);
				msgpack.setMessage(message);
				msgpack.setDetailMessage(DetailMessage);
				msgpack.setXmlData(XmlData);
				msgpack.setMac(Mac);
				msgpack.setJsonData(JsonData);

				return msgpack;
			} catch (JSONException e) {
				// Rethrown as a plain Exception so the outer catch turns it into code -1 like any
				// other failure.
				throw new Exception(e.getMessage());
			}
		} catch (Exception ex) {
			msgpack.setCode(-1);
			msgpack.setMessage(ex.getMessage());
			return msgpack;
		}
	}

}
