/*
 * Loads guide articles for the bound region from a web service, groups them by section and shows
 * them in a pull-to-refresh list whose article rows open WebViewActivity. A load (getGuide, also
 * run on refresh and after an area is chosen) or a keyword search (searchAction) resets the row
 * lists, shows the progress dialog and starts a thread that posts the request. The reply goes
 * through guideJsonData into bList, then cleanData flattens bList into the row lists. Results and
 * errors reach the main thread as messages to mHandler, which closes the dialog and either
 * rebuilds the adapter or shows a toast.
 */
package com.jalvirel.injuries.fragment;

import android.app.Activity;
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

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.adapter.GuideCase_ArrayAdapter;
import com.jalvirel.injuries.bean.ResultBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class Injuries_Guide_Fragment.
 */
public class Injuries_Guide_Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		RefreshListView.IOnRefreshListener {

	private static final String TAG = "Injuries_Guide_Fragment";

	private LinearLayout btnLoc;
	private RefreshListView mListView;
	private ImageView img_guide_search;// 查询小图片

	private TextView rhghtView;
	private TextView titleView;

	private SharedPreferences sp;

	/**
	 * Created in onCreate, where the activity is available. getGuide and searchAction show it, and
	 * mHandler dismisses it.
	 */
	private CustomProgressDialog pd;

	private EditText et_guide_search;

	private List<ResultBean> bList;

	private GuideCase_ArrayAdapter adapter;

	/**
	 * list, listHtml and listID run in parallel, one entry per row. Each section adds a header row
	 * (its name, "", "") and then its articles (title, html path, ID). listTag holds the distinct
	 * section names.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listTag = new ArrayList<String>();
	private List<String> listHtml = new ArrayList<String>();
	private List<String> listID = new ArrayList<String>();

	/**
	 * Set only by getGuide. doSearchAction sends this field, so a search uses the region read by
	 * the latest load, or "" before any load.
	 */
	private String selcityid = "";

	/**
	 * Counts per fragment instance: the first onCreateView of an instance always loads, and later
	 * ones of the same instance consult MyApplication.nowLocation_guide.
	 */
	private int flag2 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/**
		 * 创建自定义对话框
		 */
		pd = CustomProgressDialog.createDialog(getActivity());
		// Same preference file as InjuriesCalculationFragment; this class reads "BindAreaName" and
		// "BindAreaID" from it.
		sp = getActivity().getSharedPreferences("", Activity.MODE_PRIVATE);// Set
																			// preference
																			// name
																			// null
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.injuries_guidecase_fragment,
				null);

		img_guide_search = (ImageView) view
				.findViewById(R.id.img_guide_search);
		btnLoc = (LinearLayout) view.findViewById(R.id.title_loc);
		btnLoc.setVisibility(View.VISIBLE);
		btnLoc.setOnClickListener(this);

		titleView = (TextView) view.findViewById(R.id.title_text);
		rhghtView = (TextView) view.findViewById(R.id.title_area);
		et_guide_search = (EditText) view.findViewById(R.id.et_guide_search);

		img_guide_search.setOnClickListener(this);
		titleView.setText("指南");

		mListView = (RefreshListView) view
				.findViewById(R.id.lv_refresh_list_guide);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);

		String cityName = sp.getString("BindAreaName", "");

		if (!"".equals(cityName) || cityName != null) {

			rhghtView.setText(cityName);

		}

		// 首次运行本程序执行该命令
		if (flag2 == 0) {
			flag2++;
			//调用指南文章
			getGuide();

			// 除去第一次运行以外的再次进入后的动作判断
		} else {

			// On a return to this instance, the data is fetched again only when the area name
			// differs from the one stored at the last reload. Otherwise message 0 rebuilds the
			// adapter from the lists kept in the fields.
			if (!MyApplication.nowLocation_guide.equals(cityName)) {
				// 重新获取指南数据
				MyApplication.nowLocation_guide = cityName;
				getGuide();
			} else {
				// 仅仅执行handler设置
				mHandler.sendEmptyMessage(0);
			}
		}

		return view;
	}

	/**
	 * 获取指南信息（传输内容：RegionID、"guide"、md5值）
	 */
	private void getGuide() {

		// New empty lists are made before the thread starts, because cleanData only appends to
		// them.
		list = new ArrayList<String>();
		listTag = new ArrayList<String>();
		listHtml = new ArrayList<String>();
		listID = new ArrayList<String>();

		selcityid = sp.getString("BindAreaID", "");

		// With no bound region ID, nothing is sent and the dialog is not shown.
		if (!"".equals(selcityid) && selcityid != null) {

			pd.show();

			Thread thread = new Thread() {
				public void run() {

					// 判断网络状态
					if (NetHelper.checkNetWorkStatus(getActivity())) {

						doPostAction();

					} else {

						// Without a network, message 3 closes the dialog and shows a toast, and no
						// request is made.
						mHandler.sendEmptyMessage(3);

					}
				}
			};
			thread.start();
		} else {

			Toast.makeText(getActivity(), "请选择区域", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * The Mac parameter is the MD5 of MD5Prefix plus the region ID, using the platform default
	 * charset. An empty reply or an exception is logged and posts -1.
	 */
	private void doPostAction() {

		try {

			// Reads the ID again rather than using the field, shadowing it within this method.
			String selcityid = sp.getString("BindAreaID", "");

			// Add your data
			String macTmpStr = Constants.MD5Prefix + selcityid;
			byte[] macTmpByte = macTmpStr.getBytes();

			String macStr = MD5.getMD5(macTmpByte);

			GetPostOper getpost = new GetPostOper();

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("RegionID", selcityid));
			params.add(new BasicNameValuePair("ct", "guide"));
			params.add(new BasicNameValuePair("Mac", macStr));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String sendmessage = "sendmessage:" + selcityid + "," + "guide"
					+ "," + macStr;
			Log.i(TAG, sendmessage);

			// toPost blocks this worker thread until the reply comes back.
			String returnStr = getpost.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=GetLawContent", params);

			if (returnStr != null && !returnStr.trim().equals("")) {

				Log.i(TAG, returnStr);
				guideJsonData(returnStr);

			} else {

				Log.i(TAG, "调用后台出错");
				mHandler.sendEmptyMessage(-1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 去除重复值,并设置指南
	 */
	private void cleanData() {

		// Example: bList holds (S1, a), (S2, b), (S1, c). The distinct tags are S1 and S2 in
		// HashSet order. If S1 comes first, list becomes [S1, a, c, S2, b] and listHtml becomes
		// ["", path of a, path of c, "", path of b]. Section order follows the set's iteration,
		// not the reply, while articles keep their bList order within a section.
		List<String> tagList = new ArrayList<String>();
		if (bList == null || bList.size() == 0) {
			// No rows are added, and guideJsonData still sends message 0 after this, so the toast
			// is followed by an empty list.
			mHandler.sendEmptyMessage(-2);
		} else {

			for (int m = 0; m < bList.size(); m++) {
				tagList.add(bList.get(m).getSectionName());
			}
			listTag = new ArrayList<String>(new HashSet(tagList));
			for (int i = 0; i < listTag.size(); i++) {
				list.add(listTag.get(i));
				listHtml.add("");
				listID.add("");
				for (int j = 0; j < bList.size(); j++) {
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
	 * Adapter positions are one ahead of the list indices. Header rows have an empty html path, so
	 * clicking them does nothing. A reload or search empties the lists before the adapter is rebuilt,
	 * so a row shown from before that opens nothing either.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with listHtml ["", h1], position 2 reads index 1 and opens h1, while position 3
		// exceeds the size 2 and returns.
		if (position > listHtml.size())
			return;

		// 外链有值
		if (!"".equals(listHtml.get(position - 1))
				&& listHtml.get(position - 1) != null) {
			Log.i(TAG, listHtml.get(position - 1));
			Intent intent = new Intent();
			intent.putExtra("url", listHtml.get(position - 1));
			intent.putExtra("flag", "2");
			intent.putExtra("ID", listID.get(position - 1));//链接ID
			intent.putExtra("Title", list.get(position - 1));//标题
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_guide_search:
			searchAction();
			break;

		case R.id.title_loc:
			Intent locintent = new Intent(getActivity(),
					AreaLoc_Chose_Activity.class);
			startActivityForResult(locintent, 0);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled. The reload reads "BindAreaID" from the preferences, not
		// the returned name, so it loads whatever region those preferences hold.
		if (resultCode == 1) {

			String cityName = data.getStringExtra("areaName");

			if (cityName != null && !cityName.equals("")) {

				rhghtView.setText(cityName);

				getGuide();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 查询指南操作实现
	private void searchAction() {

		final String Strsearch = et_guide_search.getText().toString();

		if (Strsearch == null || "".equals(Strsearch)) {
			Toast.makeText(getActivity(), "请输入查询内容", Toast.LENGTH_SHORT).show();
		} else {

			// Cleared here on the main thread before the search thread refills them.
			list = new ArrayList<String>();
			listTag = new ArrayList<String>();
			listHtml = new ArrayList<String>();
			listID = new ArrayList<String>();

			pd.show();

			Thread thread2 = new Thread() {
				public void run() {
					doSearchAction(Strsearch);
				}
			};
			thread2.start();
		}
	}

	/**
	 * 查询指南操作
	 * 
	 * @param Strsearch
	 *            the strsearch
	 *            (传输内容：RegionID、"guide",、String Strsearch、md5值)
	 */
	private void doSearchAction(String Strsearch) {
		try {

			// Add your data
			String macTmpStr = Constants.MD5Prefix + "guide";
			byte[] macTmpByte = macTmpStr.getBytes();

			// The search Mac hashes MD5Prefix plus "guide", whereas doPostAction hashes MD5Prefix
			// plus the region ID.
			String macStr = MD5.getMD5(macTmpByte);

			GetPostOper getpost = new GetPostOper();

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("RegionID", selcityid));
			params.add(new BasicNameValuePair("LawTitle", Strsearch));
			params.add(new BasicNameValuePair("ct", "guide"));
			params.add(new BasicNameValuePair("Mac", macStr));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String sendmessage = "sendmessage:" + selcityid + ","
					+ Strsearch + "," + macStr;

			Log.i(TAG, sendmessage);

			String returnStr = getpost.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=SearchLawContent",
					params);

			if (returnStr != null && !returnStr.trim().equals("")) {

				Log.i(TAG, returnStr);
				guideJsonData(returnStr);

			} else {
				// Caught just below, logged, and posted as -1.
				throw new Exception("调后台出错，请确定能否连网");
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Built at field initialisation on the thread creating the fragment, so messages from the
	 * worker threads are handled there. Every message except 66 closes the dialog if it is
	 * showing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 66) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			// Left while the request ran: no activity to toast in; the lists show when the view comes back.
			if (getActivity() == null)
				return false;
			switch (msg.what) {
			case 0:
				try {
					// A new adapter is built over the current lists on each message 0, so changes
					// to the lists show only after this runs.
					adapter = new GuideCase_ArrayAdapter(getActivity(), list,
							listTag);
					mListView.setAdapter(adapter);
					mListView.removeFootView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3:
				Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(), "暂无更新", Toast.LENGTH_SHORT).show();
				break;

			case -1:
				Toast.makeText(getActivity(), "调用后台出错，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;

			case -2:
				Toast.makeText(getActivity(), "没有查询到相关内容！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return false;
		}
	});

	@Override
	public void OnRefresh() {

		// getGuide returns as soon as its thread starts, so onRefreshComplete ends the pull
		// gesture before the new data arrives. The list updates later through message 0.
		getGuide();

		mListView.onRefreshComplete();

	}

	/**
	 * 解析封装数据到List
	 * 
	 * @param strReturn
	 *            主键，区域ID，文章标题，外链，分组
	 */
	private void guideJsonData(String strReturn) {
		// The reply is {"Code","JsonData"}, where JsonData is itself a JSON string holding the
		// arrays Global, Prv and City, appended in that order. bList is recreated only when Global
		// parses. A missing array makes the inner catch skip the arrays after it, but cleanData
		// and message 0 still run. A missing Code or JsonData sends -1.
		try {

			JSONObject mainjsonObj = new JSONObject(strReturn);
			// getString throws when either key is missing, which lands in the outer catch.
			String code = mainjsonObj.getString("Code");
			String jsonDataStr = mainjsonObj.getString("JsonData");

			// Any other code sends only -1. cleanData is skipped, so the adapter is not rebuilt.
			if (code.equals("0")) {

				/**
				 * 自己解析Json字符串
				 * 
				 */

				try {
					JSONObject jsonObject = new JSONObject(jsonDataStr);
					JSONArray jsonArray = jsonObject.getJSONArray("Global");
					if ("".equals(jsonArray) || jsonArray == null) {
						//pass
					} else {
						
						bList = new ArrayList<ResultBean>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject temp = jsonArray.getJSONObject(j);
							ResultBean mResultBean = new ResultBean();
							mResultBean.setRegionID(temp.getString("RegionID"));
							mResultBean.setLawTitle(temp.getString("LawTitle"));
							mResultBean.setHtmlPath(temp.getString("htmlPath"));
							mResultBean.setSectionName(temp.getString("SectionName"));
							// A missing or non-integer field in any entry throws and jumps to the
							// inner catch. Entries already added stay in bList.
							mResultBean.setID(temp.getInt("ID"));
							
							bList.add(mResultBean);

						}
					}
					
					// Prv and City each re-parse jsonDataStr and append to bList after Global's
					// entries.
					JSONArray jsonArray2 = new JSONObject(jsonDataStr)
					.getJSONArray("Prv");
					if ("".equals(jsonArray2) || jsonArray2 == null) {
						//pass
					} else {

						for (int j2 = 0; j2 < jsonArray2.length(); j2++) {
							JSONObject temp2 = jsonArray2.getJSONObject(j2);
							ResultBean mResultBean2 = new ResultBean();
							mResultBean2.setRegionID(temp2.getString("RegionID"));
							mResultBean2.setLawTitle(temp2.getString("LawTitle"));
							mResultBean2.setHtmlPath(temp2.getString("htmlPath"));
							mResultBean2.setSectionName(temp2.getString("SectionName"));
							mResultBean2.setID(temp2.getInt("ID"));
							
							bList.add(mResultBean2);
						}
					}
					
					JSONArray jsonArray3 = new JSONObject(jsonDataStr)
					.getJSONArray("City");
					
					if ("".equals(jsonArray3) || jsonArray3 == null) {
						//pass
					} else {

						for (int j3 = 0; j3 < jsonArray3.length(); j3++) {
							JSONObject temp3 = jsonArray3.getJSONObject(j3);
							ResultBean mResultBean3 = new ResultBean();
							mResultBean3.setRegionID(temp3.getString("RegionID"));
							mResultBean3.setLawTitle(temp3.getString("LawTitle"));
							mResultBean3.setHtmlPath(temp3.getString("htmlPath"));
							mResultBean3.setSectionName(temp3.getString("SectionName"));
							mResultBean3.setID(temp3.getInt("ID"));
							
							bList.add(mResultBean3);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on the worker thread before message 0 is sent, so the lists are filled by
				// the time the adapter is built.
				cleanData();
				mHandler.sendEmptyMessage(0);

			} else {
				
				mHandler.sendEmptyMessage(-1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}

	}

}
