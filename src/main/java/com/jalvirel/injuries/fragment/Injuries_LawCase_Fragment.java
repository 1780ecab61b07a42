/*
 * Shows legal articles for the area stored in shared preferences as a list grouped by section, and
 * lets the user search them by title, pick another area, pull to refresh and open an article.
 * getLawCase and searchAction both replace the four row lists and post to the server; the success
 * callback passes the JSON to lawCaseGetData, which fills bList and calls cleanData to flatten it
 * into section and article rows, then posts message 0 so mHandler binds a new adapter. list,
 * listHtml and listID stay index-aligned, and onItemClick relies on that to map a tapped row to
 * its page and ID.
 */
package com.jalvirel.injuries.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.adapter.LawCase_ArrayAdapter;
import com.jalvirel.injuries.bean.ResultBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.service.volley.GsonRequest;
import com.jalvirel.injuries.service.volley.ResponseBean;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Injuries_LawCase_Fragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.IOnRefreshListener {
	private static final String TAG = "Injuries_LawCase_Fragment";
	private RefreshListView mListViewNews;
	private LinearLayout btnLoc;
	private ImageView img_law_search;
	private TextView titleView;
	private TextView rhghtView;
	private LawCase_ArrayAdapter adapter;
	private EditText et_law_search;
	private String selcityid = "";
	/**
	 * Row texts: each section name followed by the titles in it; listHtml and listID hold the
	 * matching page path and ID per row, with empty strings on section rows.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Distinct section names in first-seen order, handed to the adapter alongside list.
	 */
	private List<String> listTag = new ArrayList<String>();
	private List<String> listHtml = new ArrayList<String>();
	private List<String> listID = new ArrayList<String>();
	/**
	 * Entries parsed from the last successful response, in Global, Prv, City order.
	 */
	private List<ResultBean> bList;
	private CustomProgressDialog pd = null;
	/**
	 * 0 until the first initView; afterwards initView may reuse the lists already held instead of
	 * fetching.
	 */
	private int flag2 = 0;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Created once per fragment and reused by getLawCase, while searchAction swaps in a new
		// dialog, so callbacks dismiss whichever one pd holds when they run.
		pd = CustomProgressDialog.createDialog(getActivity());// 等待框
		sp = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.injuries_lawcase_fragment, null);

		btnLoc = (LinearLayout) view.findViewById(R.id.title_loc);
		btnLoc.setVisibility(View.VISIBLE);
		btnLoc.setOnClickListener(this);

		img_law_search = (ImageView) view.findViewById(R.id.img_law_search);
		titleView = (TextView) view.findViewById(R.id.title_text);

		rhghtView = (TextView) view.findViewById(R.id.title_area);
		rhghtView.setOnClickListener(this);

		// 搜索框
		et_law_search = (EditText) view.findViewById(R.id.et_law_search);
		img_law_search.setOnClickListener(this);

		titleView.setText("法律");

		mListViewNews = (RefreshListView) view
				.findViewById(R.id.lv_refresh_list);
		mListViewNews.setOnRefreshListener(this);
		mListViewNews.setOnItemClickListener(this);

		initView();

		return view;
	}

	private void initView() {

		String cityName = sp.getString("BindAreaName", "");
		if (!"".equals(cityName) || cityName != null) {
			rhghtView.setText(cityName);

		}
		// The first view always fetches; a recreated view reuses the held lists when the stored
		// area name matches the one recorded in MyApplication, and otherwise records the new name
		// and fetches.
		if (flag2 == 0) {
			flag2++;

			getLawCase();
		} else {
			// 如果刚进来默认的城市与上次退出时的地点一样的话则不请求数据
			if (MyApplication.nowLocation_lawCase.equals(cityName)) {
				// Message 0 rebuilds the adapter from the lists this instance still holds.
				mHandler.sendEmptyMessage(0);
			} else {
				MyApplication.nowLocation_lawCase = cityName;
				getLawCase();
			}
		}
	}

	/**
	 * Flattens bList into the row lists. Example: entries (A,t1),(B,t2),(A,t3) give listTag [A,B],
	 * list [A,t1,t3,B,t2] and listHtml ["",h1,h3,"",h2]. It appends rather than resets, so it
	 * relies on getLawCase or searchAction having replaced the lists before the request went out.
	 */
	private void cleanData() {

		// 去除重复
		List<String> listWithDup = new ArrayList<String>();

		if (bList == null || bList.size() == 0) {
			// Only the toast is posted here; lawCaseGetData still posts message 0 afterwards, so
			// an empty adapter is bound as well.
			mHandler.sendEmptyMessage(-2);
		} else {

			for (int m = 0; m < bList.size(); m++) {
				if (!listWithDup.contains(bList.get(m).getSectionName())) {
					listWithDup.add(bList.get(m).getSectionName());
				}
			}
			this.listTag = listWithDup;

			// 将detail绑定到组信息后使用
			for (int i = 0; i < listTag.size(); i++) {
				// group
				list.add(listTag.get(i));
				listHtml.add("");
				listID.add("");

				for (int j = 0; j < bList.size(); j++) {
					// 添加子项
					if (listTag.get(i).equals(bList.get(j).getSectionName())) {
						list.add(bList.get(j).getLawTitle());
						listHtml.add(bList.get(j).getHtmlPath());
						listID.add(String.valueOf(bList.get(j).getID()));
					}
				}
			}

		}
	}

	/**
	 * Results reach the view through messages: what 0 binds the lists, what -2 reports an empty
	 * result. A Handler built with only a callback uses the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// Left while the request ran: no activity to toast in; the lists show when the view comes back.
			if (getActivity() == null)
				return false;
			switch (msg.what) {
			case 0:

				try {
					// A fresh adapter each time, so the view picks up the list objects that
					// getLawCase or searchAction just replaced.
					adapter = new LawCase_ArrayAdapter(getActivity(), list,
							listTag);
					mListViewNews.setAdapter(adapter);

					mListViewNews.removeFootView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -2:
				Toast.makeText(getActivity(), "没有查询到相关内容！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return false;
		}
	});

	/**
	 * 获取数据
	 */
	private void getLawCase() {

		// Lists are replaced before the area check, so a missing area or no network still leaves
		// them empty for the next bind.
		list = new ArrayList<String>();
		listTag = new ArrayList<String>();
		listHtml = new ArrayList<String>();
		listID = new ArrayList<String>();

		selcityid = sp.getString("BindAreaID", "");
		if (!"".equals(selcityid) && selcityid != null) {

			pd.show();

			if (!NetHelper.checkNetWorkStatus(getActivity())) {
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else {

				// The Mac parameter is the MD5 of Constants.MD5Prefix joined with the region ID;
				// the search request signs the text "law" instead.
				String contentMac = Constants.MD5Prefix + selcityid;
				byte[] data = contentMac.getBytes();
				String mac = MD5.getMD5(data);

				Map<String, String> map = new HashMap<String, String>();
				map.put("RegionID", selcityid);
				map.put("Mac", mac);
				map.put("ClientType", Constants.ClientType);

				// 创建一个请求队列
				RequestQueue queue = Volley.newRequestQueue(getActivity());
				// 实例化一个Volley 的Request 对象
				GsonRequest<ResponseBean> request = null;

				request = new GsonRequest<ResponseBean>(Method.POST,
						Constants.weburl
								+ "AjaxServiceForCalLife.aspx?method=GetLawContent",
						map, ResponseBean.class,
						new Response.Listener<ResponseBean>() {

							@Override
							public void onResponse(ResponseBean response) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
								queue.stop();

								String Code = response.getCode();
								// Only code "0" carries data; any other code shows the server's
								// message and leaves the new lists empty and unbound.
								if ("0".equals(Code)) {

									lawCaseGetData(response.getJsonData());

								} else {
									Toast.makeText(getActivity(),
											response.getMessage(),
											Toast.LENGTH_SHORT).show();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
								queue.stop();
								Log.i(TAG, error.toString());
							}
						});
				queue.add(request);

			}
		} else {
			Toast.makeText(getActivity(), "请选择区域", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_loc:
			Intent intent = new Intent(getActivity(),
					AreaLoc_Chose_Activity.class);
			// Request code 0; onActivityResult does not check it and acts on result code 1.
			startActivityForResult(intent, 0);
			break;
		case R.id.img_law_search:
			searchAction();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means an area was picked; only its name is read here, while getLawCase
		// takes the region ID from preferences.
		if (resultCode == 1) {
			String cityName = data.getStringExtra("areaName");
			if ("".equals(cityName) || cityName != null) {
				rhghtView.setText(cityName);
				getLawCase();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 搜索
	 */
	private void searchAction() {
		String Strsearch = et_law_search.getText().toString();
		if (Strsearch != null && !"".equals(Strsearch)) {

			list = new ArrayList<String>();
			listTag = new ArrayList<String>();
			listHtml = new ArrayList<String>();
			listID = new ArrayList<String>();
			pd = CustomProgressDialog.createDialog(getActivity());
			pd.show();

			if (!NetHelper.checkNetWorkStatus(getActivity())) {
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else {

				String contentMac = Constants.MD5Prefix + "law";
				byte[] data = contentMac.getBytes();
				String mac = MD5.getMD5(data);

				Map<String, String> map = new HashMap<String, String>();
				// selcityid is the region ID read by the last getLawCase, so the search runs
				// against that area.
				map.put("RegionID", selcityid);
				map.put("LawTitle", Strsearch);
				map.put("ct", "law");
				map.put("Mac", mac);
				map.put("ClientType", Constants.ClientType);

				// 创建一个请求队列
				RequestQueue queue = Volley.newRequestQueue(getActivity());
				// The try only guards building and queueing the request; network failures arrive
				// in the ErrorListener instead.
				try {
					// 实例化一个Volley 的Request 对象
					GsonRequest<ResponseBean> request = null;
					request = new GsonRequest<ResponseBean>(
							Method.POST,
							Constants.weburl
									+ "AjaxServiceForCalLife.aspx?method=SearchLawContent",
							map, ResponseBean.class,
							new Response.Listener<ResponseBean>() {

								@Override
								public void onResponse(ResponseBean response) {
									if (pd.isShowing()) {
										pd.dismiss();
									}
									queue.stop();

									String Code = response.getCode();
									if ("0".equals(Code)) {

										lawCaseGetData(response.getJsonData());

									} else {
										Toast.makeText(getActivity(),
												response.getMessage(),
												Toast.LENGTH_SHORT).show();
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									if (pd.isShowing()) {
										pd.dismiss();
									}
									queue.stop();
									Log.i(TAG, error.toString());
								}
							});
					queue.add(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(getActivity(), "请输入查询内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Index is position - 1, so row 0 of the lists lines up with position 1. Rows with empty
		// html are section headers and open nothing. Rows shown from before a reload or search
		// emptied the lists open nothing either.
		if (position > listHtml.size())
			return;
		// Section rows carry empty html, so only article rows start WebViewActivity, passing the
		// page path, ID and title taken from the same index.
		if (!"".equals(listHtml.get(position - 1))
				&& listHtml.get(position - 1) != null) {
			Log.i(TAG, listHtml.get(position - 1));

			Intent intent = new Intent();
			intent.putExtra("url", listHtml.get(position - 1));
			intent.putExtra("flag", "1");
			intent.putExtra("ID", listID.get(position - 1));
			intent.putExtra("Title", list.get(position - 1));
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void OnRefresh() {
		getLawCase();
		// The refresh header closes as soon as the request is queued, before any response arrives;
		// the list itself updates later through mHandler.
		mListViewNews.onRefreshComplete();
	}

	private void lawCaseGetData(String strReturn) {
		// bList is rebuilt from scratch; the three arrays are appended in Global, Prv, City order,
		// which sets the order sections first appear in cleanData.
		bList = new ArrayList<ResultBean>();

		try {
			// getJSONArray throws when a key is missing or not an array; the catch then skips the
			// remaining arrays but keeps entries already added.
			JSONArray sysArray = new JSONObject(strReturn)
					.getJSONArray("Global");

			if (sysArray != null || !"".equals(sysArray)) {
				for (int i = 0; i < sysArray.length(); i++) {
					JSONObject object = sysArray.getJSONObject(i);
					ResultBean resultBean = new ResultBean();
					resultBean.setRegionID(object.getString("RegionID"));
					resultBean.setLawTitle(object.getString("LawTitle"));// 标题
					resultBean.setHtmlPath(object.getString("htmlPath"));
					resultBean.setSectionName(object.getString("SectionName"));
					resultBean.setID(object.getInt("ID"));

					bList.add(resultBean);
				}
			}

			JSONArray prvArray = new JSONObject(strReturn).getJSONArray("Prv");
			if (prvArray != null || !"".equals(prvArray)) {
				for (int i = 0; i < prvArray.length(); i++) {
					JSONObject object = prvArray.getJSONObject(i);
					ResultBean resultBean = new ResultBean();
					resultBean.setRegionID(object.getString("RegionID"));
					resultBean.setLawTitle(object.getString("LawTitle"));// 标题
					resultBean.setHtmlPath(object.getString("htmlPath"));
					resultBean.setSectionName(object.getString("SectionName"));
					resultBean.setID(object.getInt("ID"));

					bList.add(resultBean);
				}
			}

			JSONArray cityArray = new JSONObject(strReturn).getJSONArray("City");

			if (cityArray != null || !"".equals(cityArray)) {
				for (int i = 0; i < cityArray.length(); i++) {
					JSONObject object = cityArray.getJSONObject(i);
					ResultBean resultBean = new ResultBean();
					resultBean.setRegionID(object.getString("RegionID"));
					resultBean.setLawTitle(object.getString("LawTitle"));// 标题
					resultBean.setHtmlPath(object.getString("htmlPath"));
					resultBean.setSectionName(object.getString("SectionName"));
					resultBean.setID(object.getInt("ID"));

					bList.add(resultBean);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// cleanData and message 0 run even after a parse failure, so the view is always rebound,
		// possibly with no rows.
		cleanData();
		mHandler.sendEmptyMessage(0);
	}
}
