/*
 * Lets the user pick an area from a searchable, letter-indexed list whose first row is the
 * currently bound area, followed by the cities returned by the database's getCity. Tapping the
 * bound-area row returns it directly, while tapping a city opens CityList_Chose_Activity, whose
 * result is stored and passed back. The binding lives in SharedPreferences under BindAreaName and
 * BindAreaID; getData reads it, and the list click, onActivityResult and the location handler
 * write it. A one-shot AMap location, started by locData, can replace the binding with the located
 * district and rebuild the list through initView. Chosen areas reach the caller through
 * returnResult.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.RightBarAdapter;
import com.jalvirel.injuries.bean.SortModel;
import com.jalvirel.injuries.db.MyDatabase;
import com.jalvirel.injuries.util.CharacterParser;
import com.jalvirel.injuries.util.PinyinComparator;
import com.jalvirel.injuries.view.ClearEditText;
import com.jalvirel.injuries.view.RightBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaLoc_Chose_Activity extends Activity implements AMapLocationListener{
	private ImageView btnLeft;
	private TextView titleView;
	
	private ProgressDialog pd;
	private SharedPreferences sp;
	

	/**
	 * Built once by getData and sorted; filterData always filters from this list, so the shown
	 * rows can shrink and grow back without querying the database again.
	 */
	private List<SortModel> SourceDateList;// 解析完成后的数据
	
	private ListView mListView;// 展示listView
	private ClearEditText mClearEditText;// 输入框模糊搜索
	private RightBar rightBar;// Right tabs
	private TextView dialog;// 展示右边的排序字母对话框
	private RightBarAdapter adapter;// 适配器
	private MyDatabase database;// 数据库
	private CharacterParser characterParser;// 汉字转拼音
	private PinyinComparator pinyinComparator;// 排序

	/**
	 * Configured in initAMap but only starts locating when locData runs; onDestroy releases it.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * onCreate()
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arealoc_choise_activity);
		// 初始化控件
		initView();
		//初始化高德地图
		initAMap();
	}
	/**
	 * init View
	 */
	private void initView() {
		// 初始化城市列表
		database = new MyDatabase(this);
		/*初始化进度条*/
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("定位中...");
		/*SharedPreferences*/
		sp = getSharedPreferences("", MODE_PRIVATE);
		
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("选择城市");
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AreaLoc_Chose_Activity.this.finish();
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		rightBar = (RightBar) findViewById(R.id.rightbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rightBar.setTextView(dialog);
		rightBar.setOnTouchingLetterChangedListener(new RightBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row carries the touched letter, so the
				// list only scrolls when that letter exists.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		SourceDateList = getData();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new RightBarAdapter(this, SourceDateList);
		mListView = (ListView) findViewById(R.id.lv_select_city);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only position 0 can be the bound-area row, which the '#' sort letter marks, and
				// it is returned only when it holds a non-empty area ID, so tapping an empty bound
				// row does nothing. Any other row, or a non-'#' row at position 0, opens the
				// district list for that city with request code 0.
				if(position==0){
					SortModel sortModel = (SortModel) adapter.getItem(position);
					if(sortModel.getSortLetters().equals("#"))
					{
						String areaName = sortModel.getAreaname();
						String areaID = sortModel.getAreaID();
						if(areaID!=null&&!"".equals(areaID))
						{
							// Saving before returning keeps the choice as the bound area that the
							// next getData and location check will read.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("BindAreaName", areaName);
							editor.putString("BindAreaID", areaID);
							editor.commit();
							//返回结果
							returnResult(areaID,areaName);
						}
					}else{
						Intent intent = new Intent(AreaLoc_Chose_Activity.this,
								CityList_Chose_Activity.class);
						intent.putExtra("CityID", sortModel.getCityID());
						intent.putExtra("CityName", sortModel.getCityname());
						startActivityForResult(intent, 0);
					}
				}else{
					SortModel sortModel = (SortModel) adapter.getItem(position);
					Intent intent = new Intent(AreaLoc_Chose_Activity.this,
							CityList_Chose_Activity.class);
					intent.putExtra("CityID", sortModel.getCityID());
					intent.putExtra("CityName", sortModel.getCityname());
					startActivityForResult(intent, 0);
				}
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.et_clearEdit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initAMap(){
		//初始化定位
		locationClient = new AMapLocationClient(this);
		// 初始化定位参数
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		// In one-shot mode each startLocation call yields a single result, so a new fix needs
		// another locData tap.
		locationOption.setOnceLocation(true);
		// 设置定位时间间隔
		locationOption.setInterval(3000);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
	}
	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		if(loc!=null){
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = 0x01;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the main thread, so results posted from the location listener or the locData thread
	 * can touch the dialog, preferences and views. Any message except what 8 hides the progress
	 * dialog first, so the -1 sent when starting location fails just closes the dialog.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if(msg.what!=8){
				if (pd != null)
					if (pd.isShowing())
						pd.dismiss();
			}
			switch (msg.what) {
			case 0x01://正常返回信息
				AMapLocation loc = (AMapLocation) msg.obj;
				// Only an error-free result from a provider other than GPS is used. When the
				// stored area name differs from the located district, the district is mapped to an
				// area ID through the local database. For example, if BindAreaName holds one
				// district and the device is found in another, the new ID and district name are
				// saved and initView rebuilds the list so its first row shows the new district. An
				// empty ID from GetAreaID leaves the binding unchanged.
				if (loc.getErrorCode() == 0 && !loc.getProvider().equalsIgnoreCase("gps")){ 
					// 定位成功回调信息，设置相关消息 
	                String strErea = loc.getDistrict();
	                String strPro = loc.getProvince();
	                String strCity = loc.getCity();
	                String areaID = sp.getString("BindAreaID", "");
					String areaName = sp.getString("BindAreaName", "");
					if(areaID==null||areaName==null||!areaName
							.equals(strErea)){
						//更新本地定位
						String strcityid = GetAreaID(strPro, strCity, strErea);
						if(!strcityid.equals("")){
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("BindAreaID", strcityid);
							editor.putString("BindAreaName", strErea);
							editor.commit();
							initView(); 
						}	
					}
				}
				break;
			}
		};
	};

	
	/**
	 * 获取区域ID
	 * 
	 * @param proname
	 *            省名称
	 * @param cityname
	 *            城市名称
	 * @param areaname
	 *            区域名称
	 * @return 区域ID 如果没有找到返回空字符串
	 */
	private String GetAreaID(String proname, String cityname, String areaname) {
		// Opens its own database on the application context and takes the cursor's first column as
		// the ID; finally closes cursor and database on both the found and not-found paths.
		MyDatabase myDB = new MyDatabase(getApplicationContext());
		Cursor cp = myDB.getAreaID(proname, cityname, areaname);
		try {
			if (cp.getCount() > 0)
				return cp.getString(0);
			return "";
		} finally {
			cp.close();
			myDB.close();
		}
	}
	
	/**
	 * @Title: onActivityResult
	 * @Description: 重写返回事件
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with code 1 carries areaID and areaName, the same keys returnResult writes, so
		// an area chosen one level down is stored as the binding and passed straight up to this
		// screen's caller. A missing or empty ID leaves the screen open.
		if (resultCode == 1) {
			String cityid = data.getStringExtra("areaID");
			String cityname = data.getStringExtra("areaName");
			if (cityid != null && !cityid.equals("")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("BindAreaName", cityname);
				editor.putString("BindAreaID", cityid);
				editor.commit();
				//返回结果
				returnResult(cityid,cityname);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 返回结果
	 */
	private void returnResult(String cityid,String cityname) {
		Intent result = new Intent();
		result.putExtra("areaID", cityid);
		result.putExtra("areaName", cityname);
		// Result code 1 with areaID and areaName matches what onActivityResult here accepts from
		// the next screen.
		setResult(1, result);
		finish();
	}
	
	/**
	 * @param view 重新定位
	 */
	public void locData(View view){
		pd.setMessage("定位中...");
		pd.show();
		
		// startLocation runs on a worker thread while results still arrive through
		// onLocationChanged; an exception is turned into message -1 so the handler closes the
		// dialog.
		new Thread(new Runnable() {
			public void run() {
				try {
					locationClient.startLocation();
					Thread.sleep(1500);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @return 当前绑定区域加上所有城市
	 */
	private List<SortModel> getData() {
		List<SortModel> DateList = new ArrayList<SortModel>();
		// The first row is the bound area from SharedPreferences, marked with '#' and holding no
		// city name.
		SortModel model2 = new SortModel();
		String areaName = sp.getString("BindAreaName", "");
		String areaID = sp.getString("BindAreaID", "");
		model2.setAreaname(areaName);
		model2.setAreaID(areaID);
		model2.setSortLetters("#");
		DateList.add(model2);
		try {
			// Column 0 of each city row is its ID and column 1 its name. The sort letter is the
			// first letter of the name's pinyin, upper-cased, and anything outside A–Z is grouped
			// under '#'. If reading the cursor throws, the rows added so far, at least the
			// bound-area row, are still returned.
			Cursor cProvinces = database.getCity();
			int provinceCount = cProvinces.getCount();
			for (int i = 0; i < provinceCount; i++) {
				SortModel model = new SortModel();
				model.setCityname(cProvinces.getString(1));
				model.setCityID(cProvinces.getString(0));
				String sortString = characterParser
						.getSelling(cProvinces.getString(1)).substring(0, 1)
						.toUpperCase();
				if (sortString.matches("[A-Z]")) {
					model.setSortLetters(sortString.toUpperCase());
				} else {
					model.setSortLetters("#");
				}
				DateList.add(model);
				cProvinces.moveToNext();
			}
			cProvinces.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DateList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty query shows the whole source list again. Otherwise index 0 is skipped, and a
		// city matches when its name contains the query or its pinyin starts with it, so typing 州
		// keeps every name containing 州.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (int i = 1; i < SourceDateList.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel = SourceDateList.get(i);
				String name = sortModel.getCityname();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // Releasing the AMap client here pairs with its creation in initAMap.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
