/*
 * Shows the lawyer list for the bound area, with a rotating image banner above it. onCreateView
 * builds the views, starts the banner and may call doRunAction, which shows a progress dialog and
 * runs GetLawInfo on a worker thread. GetLawInfo posts the service reply, fills beans from it and
 * reports through handler codes -2, -3 or 3. The handler runs on the thread that created the
 * fragment: it dismisses the dialog, then either shows a toast or binds beans to a new adapter.
 * Pull-to-refresh, an area picked in the chooser and a changed stored area all rerun the same
 * fetch.
 */
package com.jalvirel.injuries.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.WebViewLawyerActivity;
import com.jalvirel.injuries.activity.WebViewLawyerJoinActivity;
import com.jalvirel.injuries.adapter.LawerListAdapter;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.RefreshListView;
import com.jalvirel.injuries.view.advertisement.MyImgScroll;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 加载的咨询里面的律师咨询数据列表
 */
public class Consultation_Lawyer_Fragment extends Fragment implements AdapterView.OnItemClickListener,
		RefreshListView.IOnRefreshListener, View.OnClickListener {
	private final String TAG = "Consultation_Lawyer_Fragment";
	private RefreshListView mListView;
	private TextView titleView, rhghtView, title_LawAdd;
	/**
	 * The worker thread replaces this list as a whole; the handler and onItemClick read it
	 * afterwards.
	 */
	private List<LawerBean> beans = new ArrayList<LawerBean>();
	private LawerListAdapter adapter;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LinearLayout btnLoc;
	/**
	 * Stays 0 only until the first onCreateView. Later view rebuilds post code 3 and reuse the
	 * cached beans without a network call.
	 */
	private int flag = 0;
	private SharedPreferences sp;
	private CustomProgressDialog pd;
	private List<View> Views;
	private MyImgScroll myPager;
	private LinearLayout ll_focus_indicator_container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("i", "fragment执行onCreate");
		// Holds BindAreaName, read here, and BindAreaID, read by GetLawInfo.
		sp = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
		pd = CustomProgressDialog.createDialog(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("i", " Fragment 执行onCreateView");
		View view = inflater.inflate(R.layout.consultation_list_activity, null);
		titleView = (TextView) view.findViewById(R.id.title_text);
		rhghtView = (TextView) view.findViewById(R.id.title_area);
		
		title_LawAdd = (TextView) view.findViewById(R.id.title_lawAdd);
		title_LawAdd.setVisibility(View.VISIBLE);
		title_LawAdd.setOnClickListener(this);
		
		btnLoc = (LinearLayout) view.findViewById(R.id.title_loc);
		btnLoc.setVisibility(View.VISIBLE);
		btnLoc.setOnClickListener(this);
		titleView.setText("咨询");
		mListView = (RefreshListView) view
				.findViewById(R.id.Consultation_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		
		// 加载图片轮播
		myPager = (MyImgScroll) view.findViewById(R.id.banner_gallery);
		ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);
		InitImgList();
		// The banner rotates the three views just built, and onStop stops its timer.
		myPager.start(getActivity(), Views, 4000, ll_focus_indicator_container, R.layout.ad_bottom_item , R.id.ad_item_v , 
				R.drawable.icon_jw_face_index_prs , R.drawable.icon_jw_face_index_nor);

		// MyApplication.nowLocation_lawer records the area last fetched for. If the stored area is
		// "B" while the recorded one is "A", it becomes "B" and a fetch starts. On a first view
		// this happens in addition to the flag branch below.
		String cityName = sp.getString("BindAreaName", "");
		if (!MyApplication.nowLocation_lawer.equals(cityName)) {
			MyApplication.nowLocation_lawer = cityName;
			doRunAction();
		}
		if (!"".equals(cityName) || cityName != null) {
			rhghtView.setText(cityName);
		}

		// First view: flag goes 0→1 and data is fetched. Any later view: code 3 rebuilds the
		// adapter from beans.
		if (flag == 0) {
			flag++;
			doRunAction();
		}else{
			handler.sendEmptyMessage(3);
		}

		return view;
	}
	
	/**
	 * 添加广告位
	 */
	private void InitImgList(){
		// New ImageViews are built on each view creation, bound to the current activity.
		Views = new ArrayList<View>();
		int[] imageResId = { R.drawable.adv_1, R.drawable.adv_2,R.drawable.adv_3};
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Views.add(imageView);
		}
	}
	
	@Override
	public void onStop() {
		myPager.stopTimer();
		super.onStop();
	}
	
	/**
	 * The dialog is shown on the calling thread, and the network work runs on a new thread. Only a
	 * handler message dismisses the dialog, and every path in GetLawInfo sends one.
	 */
	private void doRunAction() {
		pd.show();
		new Thread() {
			public void run() {
				// Offline posts -2, so the dialog is still dismissed.
				if (NetHelper.checkNetWorkStatus(getActivity()))
					GetLawInfo();
				else
					handler.sendEmptyMessage(-2);
			}
		}.start();
	}

	public void GetLawInfo() {
		// The MAC is the MD5 of Constants.MD5Prefix followed by the area id. The id itself goes in
		// the clear beside it.
		String region = sp.getString("BindAreaID", "");
		String sourceStr = Constants.MD5Prefix + region;
		// getBytes() uses the platform default charset, so for a non-ASCII id the hash depends on
		// that charset.
		byte[] input = sourceStr.getBytes();
		String macString = MD5.getMD5(input);
		try {
			GetPostOper gpo = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("region", region));
			params.add(new BasicNameValuePair("FunctionID", "01"));
			params.add(new BasicNameValuePair("MAC", macString));
			params.add(new BasicNameValuePair("ClientType",
					Constants.ClientType));
			// toPost blocks the worker thread. It posts four form fields, and the method is
			// selected in the query string.
			String strReturn = gpo
					.toPost(Constants.weburl
							+ "AjaxServiceForCalLife.aspx?method=GetLawInfoEx",
							params);

			// A null or blank reply, a Code other than "0" and a reply that does not parse post -3.
			if (strReturn == null || strReturn.trim().equals("")) {
				handler.sendEmptyMessage(-3);
				return;
			}
			Log.i(TAG, strReturn);
			JSONObject mainjsonObj;
			try {
				mainjsonObj = new JSONObject(strReturn);

				// JsonData is read before Code is checked, so a reply without it goes to the
				// JSONException branch (-3) whatever its Code.
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData");
				if (code.equals("0")) {
					Gson gson = new Gson();
					beans = new ArrayList<LawerBean>();
					// If Gson throws, beans stays the fresh empty list and code 3 is still sent,
					// so an empty list is shown instead of an error.
					try {
						beans = gson.fromJson(jsonDataString,new TypeToken<List<LawerBean>>() {}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(-3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-3);
		}
	}
	
	/**
	 * Codes: -2 no network, -3 service error, 3 show beans. The dialog is dismissed before any
	 * branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// Left while the fetch ran: no activity to toast in or build the adapter with; beans are
			// shown when the view comes back.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case -2:
				Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(getActivity(), "调用后台出错，请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				// A new adapter is built on every code 3 rather than the old one being updated.
				adapter = new LawerListAdapter(getActivity(), beans);
				mListView.setAdapter(adapter);
				mListView.removeFootView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String strUrl;
		// List position p maps to bean p - 1. With TplType 0, a template "x.html" becomes
		// Constants.weburl + "x.html"; any other type uses the template as a full URL.
		if (beans.get(position - 1).getTplType() == 0) {
			strUrl = Constants.weburl + beans.get(position - 1).getTemplate();
		} else {
			strUrl = beans.get(position - 1).getTemplate();
		}
		
		Intent intent = new Intent();
		intent.putExtra("url", strUrl);
		// The whole bean travels as an extra, so LawerBean must fit one of Intent's Serializable
		// or Parcelable putExtra overloads.
		intent.putExtra("beans", beans.get(position - 1));
		intent.setClass(getActivity(),
				WebViewLawyerActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void OnRefresh() {
		// A new task is made each time because an AsyncTask instance can be executed only once.
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lawAdd:
			Intent intent = new Intent();
			intent.putExtra("url", Constants.weburl + "mobile/JoinIntro.html");
			intent.putExtra("ID", "lawyer_join");
			intent.putExtra("Title", "律师加盟");
			intent.setClass(getActivity(), WebViewLawyerJoinActivity.class);
			this.startActivity(intent);
			break;
		case R.id.title_loc:
			Intent intent2 = new Intent(getActivity(),
					AreaLoc_Chose_Activity.class);
			// Request code 0 is not checked on return; only the result code decides.
			startActivityForResult(intent2, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means an area was picked. The name from the intent is only displayed,
		// while the fetch still reads BindAreaID from preferences.
		if (resultCode == 1) {
			String cityName = data.getStringExtra("areaName");
			if (!cityName.equals("") || cityName != null) {
				rhghtView.setText(cityName);
				doRunAction();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// sleep(0) waits for nothing, so onPostExecute follows almost at once on the UI
				// thread.
				Thread.sleep(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			doRunAction();
			// The refresh header closes right after the fetch starts, before its result arrives;
			// the progress dialog covers the wait.
			mListView.onRefreshComplete();
		}

	}
}
