/*
 * Collects the inputs for a regional work-injury compensation calculation, saves them to
 * SharedPreferences, and posts them to a web service with Volley. The selected values are held in
 * string fields that are filled from several places: chooser activities whose results return
 * through onActivityResult, list dialogs, date pickers and edit boxes. Calculate reads those
 * fields, checks login and required inputs, signs the request with an MD5 digest and passes the
 * parameter map to OnlineCalculate. A successful response opens RegionalCount_Activity with the
 * parsed result list. onCreate must run first, because initView and onResume read the preferences
 * object it sets.
 */
package com.jalvirel.injuries.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.ChoiseGSDJ_Activity;
import com.jalvirel.injuries.activity.ChoiseHLDJ_Activity;
import com.jalvirel.injuries.activity.ChoisepersonShip_Activity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.RegionalCount_Activity;
import com.jalvirel.injuries.bean.CountResultBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.service.volley.GsonRequest;
import com.jalvirel.injuries.service.volley.ResponseBean;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Regional_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * The RelativeLayout rows are tap targets that open a chooser, and the matching TextView shows
	 * the chosen value.
	 */
	private TextView tvHurtLLevel;
	private TextView tv_area_regional;
	private TextView tvHuLiLevel;
	private TextView tvHurtDate;
	private TextView tvState;
	private TextView tvLeaveDate;
	private TextView tvSex;
	private TextView tv_regional_ship;
	private RelativeLayout re_itemQY_regional;
	private RelativeLayout reHurtLevel;
	private RelativeLayout reHuLiLevel;
	private RelativeLayout reHurtDate;
	private RelativeLayout reState;
	private RelativeLayout reLeaveDate;
	private RelativeLayout reSex;
	private RelativeLayout re_regional_ship;
	private Button btncount;
	private SharedPreferences sp;
	private String selcityid = "";
	/**
	 * The list index chosen in the sex dialog is sent as the code: 0 for the first entry and 1 for
	 * the second.
	 */
	private String[] sexlist = { "男", "女" };
	/**
	 * The index chosen in the status dialog becomes perstatus: 0 means still employed and 1 means
	 * left the job.
	 */
	private String[] pstatus = { "在职", "离职" };
	/**
	 * Injury level code sent as "level". The default "10" matches the "十级" label that onResume
	 * shows when no level is stored.
	 */
	private String hurt = "10";
	/**
	 * Nursing level code. It stays "0" unless the nursing chooser returns a value.
	 */
	private String huli = "0";
	private String sex = "0";
	/**
	 * Defaults to "1" (left the job), so the leave date is sent until the user picks the employed
	 * status.
	 */
	private String perstatus = "1";
	private String hurtDate = "";
	/**
	 * Both dates use the yyyy-MM-dd form built with %d-%02d-%02d, and initView sets them to today.
	 */
	private String leaveDate = null;
	/**
	 * Filled only from a successful server response and passed on to the result activity as a
	 * Serializable.
	 */
	private List<CountResultBean> beans;
	private CustomProgressDialog pd;
	/**
	 * Rebuilt by changeArrayDateToJson on every Calculate and sent as the "jsondata" parameter.
	 */
	private JSONArray Jsondata;
	/**
	 * list holds the "rel" values that go into the JSON. select holds the nine flags that isSelect
	 * copies into PO..OGFAM. relShip holds the display names joined in onResume. All three are
	 * replaced by the dependants chooser result.
	 */
	private List<String> list;
	private List<String> select;
	private List<String> relShip;
	/**
	 * The nine flags are passed as extras to the dependants chooser so it can show the previous
	 * selection. Each starts as "0".
	 */
	private String PO = "0", FA = "0", MA = "0", SAD = "0", BAS = "0",
			GH = "0", OGH = "0", GFAM = "0", OGFAM = "0";
	private EditText editAge;
	private EditText editdays;
	private EditText editstayworkmoney;
	private EditText etitmoney;
	private EditText editmedmoney;
	private EditText editfuzhumoney;
	/**
	 * Sent as the issingle query parameter. It stays empty until the dependants chooser returns.
	 */
	private String islone = "";
	private static final String TAG="Regional_Fragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("i", "Regional_Fragment执行onCreate");
		// The preferences object must exist before onCreateView, because initView reads the saved
		// area name and inputs from it right away.
		sp = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All views are looked up from this inflated layout before initView runs, because initView
		// writes into them.
		View view = inflater.inflate(R.layout.fragment_actuary, null);

		btncount = (Button) view.findViewById(R.id.btn_newCount);
		btncount.setOnClickListener(this);
		re_itemQY_regional = (RelativeLayout) view
				.findViewById(R.id.re_itemQY_regional);
		reHurtLevel = (RelativeLayout) view.findViewById(R.id.itemGSDJ);
		reHuLiLevel = (RelativeLayout) view.findViewById(R.id.itemHLDJ);
		reHurtDate = (RelativeLayout) view.findViewById(R.id.itemGSRQ);
		reHurtDate.setOnClickListener(new BtnChoiceDateListener());
		reState = (RelativeLayout) view.findViewById(R.id.itemRYZT);
		reLeaveDate = (RelativeLayout) view.findViewById(R.id.itemLZRQ);
		reLeaveDate.setOnClickListener(new BtnChoiceDateListener());
		reSex = (RelativeLayout) view.findViewById(R.id.itemSEX);
		re_regional_ship = (RelativeLayout) view
				.findViewById(R.id.re_regional_ship);
		tvHurtLLevel = (TextView) view.findViewById(R.id.tv_GSlevel);
		tv_area_regional = (TextView) view.findViewById(R.id.tv_area_regional);
		tvHuLiLevel = (TextView) view.findViewById(R.id.tv_HLlevel);
		tvHurtDate = (TextView) view.findViewById(R.id.tv_GSdate);
		tvState = (TextView) view.findViewById(R.id.tv_state);
		tvLeaveDate = (TextView) view.findViewById(R.id.tv_LZdate);
		tvSex = (TextView) view.findViewById(R.id.tv_sex);
		tv_regional_ship = (TextView) view.findViewById(R.id.tv_regional_ship);
		editAge = (EditText) view.findViewById(R.id.et_age);
		editdays = (EditText) view.findViewById(R.id.et_ZYTS);
		editstayworkmoney = (EditText) view.findViewById(R.id.et_TGLX);
		etitmoney = (EditText) view.findViewById(R.id.et_YGZ);
		editmedmoney = (EditText) view.findViewById(R.id.et_YYF);
		editfuzhumoney = (EditText) view.findViewById(R.id.et_FZQJF);
		initView();
		return view;
	}

	/**
	 * Sets up the initial screen: the area label, empty selection lists, today's date for both
	 * dates, click listeners, small hints, and the text boxes refilled from the values that
	 * Calculate saved last time.
	 */
	private void initView() {
		// 初始化地区
		String btntext = sp.getString("BindAreaName", "");
		// An empty stored area name falls back to the "请选择地区" prompt.
		if(!"".equals(btntext)&&btntext!=null){
			tv_area_regional.setText(btntext);
		}else{
			tv_area_regional.setText("请选择地区");
		}
		list = new ArrayList<String>();
		select = new ArrayList<String>();
		relShip = new ArrayList<String>();
		beans = new ArrayList<CountResultBean>();
		Calendar calendar = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		// Calendar months start at 0, so one is added. Month index 0 with day 5 is formatted as
		// -01-05.
		sb.append(String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE)));
		tvHurtDate.setText(sb);
		hurtDate = sb.toString();
		tvLeaveDate.setText(sb);
		leaveDate = sb.toString();
		re_itemQY_regional.setOnClickListener(this);
		reHurtLevel.setOnClickListener(this);
		reHuLiLevel.setOnClickListener(this);
		reState.setOnClickListener(this);
		reSex.setOnClickListener(this);
		re_regional_ship.setOnClickListener(this);

		// A 14 dip size span, because the second argument true means device-independent pixels.
		// The same span object is applied to all six hint strings.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		SpannableString ss2 = new SpannableString("请输入年龄");
		ss2.setSpan(ass, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editAge.setHint(new SpannedString(ss2));
		SpannableString ss3 = new SpannableString("事发后的住院天数");
		ss3.setSpan(ass, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editdays.setHint(new SpannedString(ss3));
		SpannableString ss4 = new SpannableString("暂停工作接受治疗的天数");
		ss4.setSpan(ass, 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editstayworkmoney.setHint(new SpannedString(ss4));

		SpannableString ss = new SpannableString("受伤前12个月平均工资");
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etitmoney.setHint(new SpannedString(ss));
		SpannableString ss5 = new SpannableString("医院花费");
		ss5.setSpan(ass, 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editmedmoney.setHint(new SpannedString(ss5));
		SpannableString ss6 = new SpannableString("辅助器具费用");
		ss6.setSpan(ass, 0, ss6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editfuzhumoney.setHint(new SpannedString(ss6));
		// Only age, the two day counts, salary and the two fees are read back here. The dates
		// saved by Calculate are not restored, so both dates reset to today.
		String age = sp.getString("age", "");
		String HisDays = sp.getString("HisDays", "");
		String StopDays = sp.getString("StopDays", "");
		String salary = sp.getString("salary", "");
		String HisFee = sp.getString("HisFee", "");
		String AppFee = sp.getString("AppFee", "");
		editAge.setText(age);
		editdays.setText(HisDays);
		editstayworkmoney.setText(StopDays);
		etitmoney.setText(salary);
		editmedmoney.setText(HisFee);
		editfuzhumoney.setText(AppFee);
	}

	// 将数组转化成JSON
	private void changeArrayDateToJson() {
		JSONObject object = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject object2 = new JSONObject();
			try {
				object2.put("rel", list.get(i));
				jsonArray.put(object2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			object.put("reldata", jsonArray);
			// A new array is made on each call, so earlier results never build up.
			Jsondata = new JSONArray();
			Jsondata.put(object);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, Jsondata.toString());

	}

	@Override
	public void onResume() {
		super.onResume();

		// Joins the relative names with three spaces, so [x, y] shows as "x   y   ". An empty list
		// shows the "点击添加供养亲属" prompt instead.
		String retlation = "";
		if (relShip.size() != 0) {
			for (int i = 0; i < relShip.size(); i++) {
				retlation += relShip.get(i) + "   ";
			}
			tv_regional_ship.setText(retlation);
		} else {
			tv_regional_ship.setText("点击添加供养亲属");
		}
		// Restores the level chosen earlier from preferences. The stored hurtLevel must be a
		// numeric string for Integer.valueOf below.
		String hurtLevel = sp.getString("hurtLevel", "");
		String hurtName = sp.getString("hurtName", "");
		if (hurtLevel == null || "".equals(hurtLevel)) {
			// 默认为十级
			tvHurtLLevel.setText("十级");
		} else {
			tvHurtLLevel.setText(hurtName);
			if (!hurtLevel.equals(hurt)) {
				hurt = hurtLevel;
			}
			int levelState = Integer.valueOf(hurtLevel);
			// Level 0 makes the dependants row visible and levels 1 to 6 make the nursing row
			// visible. Any other level hides both rows.
			if (levelState==0) {
				re_regional_ship.setVisibility(View.VISIBLE);
			} else if(levelState<=6&&levelState>0){
				reHuLiLevel.setVisibility(View.VISIBLE);
			}else{
				re_regional_ship.setVisibility(View.GONE);
				reHuLiLevel.setVisibility(View.GONE);
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Request codes 0 to 3 are passed to the choosers, but onActivityResult branches on the
		// result code each chooser returns.
		switch (v.getId()) {
		case R.id.re_itemQY_regional:
			intent.setClass(getActivity(), AreaLoc_Chose_Activity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.itemGSDJ://伤残等级
			// 选择工伤等级
			intent.setClass(getActivity(), ChoiseGSDJ_Activity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.itemSEX:
			choiseSex();
			break;
		case R.id.itemRYZT:// 人员状态
			choiseState();
			break;
		case R.id.itemHLDJ:// 护理等级
			// 选择护理等级
			intent.setClass(getActivity(), ChoiseHLDJ_Activity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.re_regional_ship://供养亲属
			// Copies the last returned selection into the nine flags before they are put into the
			// intent, so the chooser opens with the previous choices.
			isSelect();
			intent.setClass(getActivity(), ChoisepersonShip_Activity.class);
			intent.putExtra("PO", PO);
			intent.putExtra("FA", FA);
			intent.putExtra("MA", MA);
			intent.putExtra("SAD", SAD);
			intent.putExtra("BAS", BAS);
			intent.putExtra("GH", GH);
			intent.putExtra("OGH", OGH);
			intent.putExtra("GFAM", GFAM);
			intent.putExtra("OGFAM", OGFAM);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_newCount:
			// There is no break here, so control falls into default, which only breaks.
			Calculate();
		default:
			break;
		}
	}

	// 判断是否有选中关系
	private void isSelect() {
		if (select.size() != 0) {
			PO = select.get(0);
			FA = select.get(1);
			MA = select.get(2);
			SAD = select.get(3);
			BAS = select.get(4);
			GH = select.get(5);
			OGH = select.get(6);
			GFAM = select.get(7);
			OGFAM = select.get(8);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes: 1 is area, 4 is injury level, 2 is nursing level and 3 is dependants. data
		// is dereferenced in every branch, so each of these results must carry an intent.
		if (resultCode == 1) {
			String area = data.getStringExtra("areaName");
			if (area == null || "".equals(area)) {
			} else {
				// Besides the local label, the host activity's title_area view gets the new area
				// name. The region ID sent by Calculate is still read from the BindAreaID
				// preference.
				TextView tView = new TextView(getActivity());
				tView = (TextView) getActivity().findViewById(R.id.title_area);
				tView.setText(area);
				tv_area_regional.setText(area);
			}
		} else if (resultCode == 4) {// 工伤
			String s = data.getExtras().getString("hurtName");
			String hurtLevel = data.getExtras().getString("hurtLevel");
			// The level is saved so that onResume and the result intent in OnlineCalculate read
			// the same value later.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("hurtName", s);
			editor.putString("hurtLevel", hurtLevel);
			editor.commit();
			tvHurtLLevel.setText(s);
			hurt = hurtLevel;
			// This uses the same visibility rule as onResume. Here each row is explicitly shown or
			// hidden: the nursing row for levels 1 to 6 and the dependants row only for level "0".
			int regional_level = Integer.valueOf(hurt);
			if (regional_level<=6&&regional_level>0) {
				reHuLiLevel.setVisibility(View.VISIBLE);
			} else {
				reHuLiLevel.setVisibility(View.GONE);
			}

			if ("0".equals(hurt)) {
				re_regional_ship.setVisibility(View.VISIBLE);
			} else {
				re_regional_ship.setVisibility(View.GONE);
			}
		} else if (resultCode == 2) {// 护理
			String s = data.getExtras().getString("huliName");
			String huliLevel = data.getExtras().getString("huliLevel");
			tvHuLiLevel.setText(s);
			huli = huliLevel;
		} else if (resultCode == 3) {// 供养亲属
			// All four values replace the current state as a whole, and each feeds a later step:
			// list goes into the JSON, select into the flags, relShip into the label and isLone
			// into the URL.
			islone = data.getStringExtra("isLone");
			list = data.getStringArrayListExtra("rel");
			select = data.getStringArrayListExtra("select");
			relShip = data.getStringArrayListExtra("relShip");
			Log.i("***************************", islone);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 选择性别
	private void choiseSex() {
		new AlertDialog.Builder(getActivity()).setTitle("性别")
				.setItems(sexlist, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvSex.setText(sexlist[which]);
						// The chosen index becomes the sex code directly: 0 for 男 and 1 for 女.
						sex = String.valueOf(which);
						dialog.dismiss();
					}
				}).show();
	}

	// 选择人员状态
	private void choiseState() {
		new AlertDialog.Builder(getActivity()).setTitle("人员状态")
				.setItems(pstatus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvState.setText(pstatus[which]);
						perstatus = String.valueOf(which);
						// Choosing "在职" (index 0) hides the leave-date row. Calculate then sends
						// an empty DimissionDate for that status.
						if (which == 0) {
							reLeaveDate.setVisibility(View.GONE);
						} else {
							reLeaveDate.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * An empty login ID sends the user to LoginActivity and nothing is calculated. Otherwise the
	 * checks run in order: region ID, injury date, age, salary. The first one that fails shows a
	 * toast and stops.
	 */
	private void Calculate() {
		// 判断是否为会员
		if ("".equals(MyApplication.getLoginBean().getLoginID())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// The JSON is built before validation, so Jsondata is set even when a later check
			// fails.
			changeArrayDateToJson();
			// 设置区域ID
			selcityid = sp.getString("BindAreaID", "");
			if ("".equals(selcityid) || selcityid == null) {
				Toast.makeText(getActivity(), "请选择区域", Toast.LENGTH_SHORT)
						.show();
			} else if ("".equals(hurtDate) || hurtDate == null) {
				Toast.makeText(getActivity(), "请选择工伤日期", Toast.LENGTH_SHORT)
						.show();
			} else {
				String age = editAge.getText().toString();
				if ("".equals(age) || age == null) {
					Toast.makeText(getActivity(), "请输入年龄", Toast.LENGTH_SHORT)
							.show();
				} else {
					String salary = etitmoney.getText().toString();
					if ("".equals(salary) || salary == null) {
						Toast.makeText(getActivity(), "请输入月薪",
								Toast.LENGTH_SHORT).show();
					} else {
						// The progress dialog is shown before the network check. Each exit path
						// then dismisses it: no network here, or the response and error listeners
						// in OnlineCalculate.
						pd = CustomProgressDialog.createDialog(getActivity());
						pd.show();
						// 判断网络是否可用
						if (!NetHelper.checkNetWorkStatus(getActivity())) {
							pd.dismiss();
							Toast.makeText(getActivity(), "网络不可用",
									Toast.LENGTH_SHORT).show();
						} else {
							Map<String, String> map = new HashMap<String, String>();
							String HisFee = editmedmoney.getText().toString();
							String AppFee = editfuzhumoney.getText().toString();
							String HisDays = editdays.getText().toString();
							String StopDays = editstayworkmoney.getText()
									.toString();
							// The inputs are saved before sending, so initView can refill the
							// boxes the next time the view is created.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("age", age);
							editor.putString("salary", salary);
							editor.putString("InjuryDate", hurtDate);
							editor.putString("DimissionDate", leaveDate);
							editor.putString("HisFee", HisFee);
							editor.putString("AppFee", AppFee);
							editor.putString("HisDays", HisDays);
							editor.putString("StopDays", StopDays);
							editor.commit();

							// The fields are joined without separators after Constants.MD5Prefix.
							// The digest always includes leaveDate, even when DimissionDate is
							// sent empty for employed status. For example, region 12, level 10 and
							// age 30 give prefix+"12"+"10"+"30"+salary and so on.
							String s = Constants.MD5Prefix + selcityid + hurt
									+ age + salary + sex + huli + hurtDate
									+ leaveDate + perstatus;
							byte[] b = s.getBytes();
							String macString = MD5.getMD5(b);
							map.put("LoginID", MyApplication.getLoginBean().getLoginID());
							map.put("region", selcityid);// 地区id
							map.put("level", hurt);// 等级id
							map.put("age", age);// 年龄
							map.put("salary", salary);// 工资
							map.put("InjuryDate", hurtDate);// 出事日期
							if (perstatus.equals("0")) {// 在职
								map.put("DimissionDate", "");
							} else {
								map.put("DimissionDate", leaveDate);
							}
							map.put("HisFee", HisFee);// 就医费用
							map.put("AppFee", AppFee);// 辅助器材
							map.put("HisDays", HisDays);// 就医天数
							map.put("StopDays", StopDays);// 暂停工作天数
							map.put("NursingLevel", huli);// 护理等级
							// These parameters are always sent with the fixed value "0", and UUID
							// is sent empty.
							map.put("avgSalary", "0");// 从业人员平均工资
							map.put("PersonStatus", perstatus);// 人员状态 0=在职，1=退职
							map.put("sex", sex);// 性别 0=男 ，1=女
							map.put("avgAge", "0");// 平均死亡年龄
							map.put("EatFeee", "0");// 月均康复费
							map.put("NursingFee", "0");// 月均护理费
							map.put("avlIncome", "0");// 平均工资
							map.put("isSd", "0");// 是否有残疾证
							map.put("UUID", "");// 客户端标识
							map.put("Mac", macString);// 验证码
							map.put("ClientType", Constants.ClientType);
							map.put("jsondata", Jsondata.toString());
							OnlineCalculate(map);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts the map to Constants.weburl plus the GetInjuryAmtEx method, with islone as issingle.
	 * The reply is parsed into ResponseBean by GsonRequest.
	 */
	private void OnlineCalculate(Map<String, String> map) {

		String myMethod = "AjaxServiceForCalLife.aspx?method=GetInjuryAmtEx&issingle="
				+ islone;
		// A new request queue is created for every calculation and stopped once it is answered.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		try {
			GsonRequest<ResponseBean> req = new GsonRequest<ResponseBean>(
					Request.Method.POST, Constants.weburl + myMethod, map, ResponseBean.class,
					new Response.Listener<ResponseBean>() {

						@Override
						public void onResponse(ResponseBean response) {
							String Code = response.getCode();
							if (pd.isShowing()) {
								pd.dismiss();
							}
							queue.stop();
							// Code "0" means success. Any other code shows the server's message as
							// a toast.
							if ("0".equals(Code)) {
								Gson gson = new Gson();
								try {
									// The XmlData field is parsed as a JSON list of
									// CountResultBean and also passed on raw as an extra.
									beans = gson
											.fromJson(
													response.getXmlData(),
													new TypeToken<List<CountResultBean>>() {
													}.getType());
									Intent intent = new Intent(getActivity(),
											RegionalCount_Activity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("count", response.getMac());
									// The level extra is read from preferences, not from the hurt
									// field.
									intent.putExtra("level",
											sp.getString("hurtLevel", ""));
									intent.putExtra("message",
											response.getMessage());
									intent.putExtra("XmlData",
											response.getXmlData());
									intent.putExtra("JsonData",
											response.getJsonData());
									bundle.putSerializable(
											"mData", (Serializable) beans);
									intent.putExtras(bundle);
									startActivity(intent);

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(),
										response.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or parse error the dialog is closed and the queue
							// stopped as on success, but the user only gets a log entry.
							if (pd.isShowing()) {
								pd.dismiss();
							}
							queue.stop();
							Log.i(TAG, error.toString());
						}
					});
			queue.add(req);

		} catch (Exception e) {// 程序提示
			// Reached if building or queueing the request throws. The progress dialog is closed
			// and a generic retry alert is shown.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			AlertDialog a = new AlertDialog.Builder(getActivity())
					.setTitle("提示").setMessage("未知错误，请重新再试！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			a.show();
		}
	}

	/**
	 * Handles the injury-date and leave-date rows. Each opens a DatePickerDialog set to today, and
	 * the chosen date is written to both the label and the date field that Calculate sends.
	 */
	class BtnChoiceDateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();// 创建日历对象

			if (v.getId() == R.id.itemGSRQ) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {// 通过DatePickerDialog确定日期
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {// 响应函数选择日期时处理月、日
								StringBuffer sb = new StringBuffer();
								sb.append(String.format("%d-%02d-%02d", year,
										month + 1, dayOfMonth));// 月 注意加一，因为月份是从0开始，故加一
								tvHurtDate.setText(sb);
								hurtDate = sb.toString();
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();// 添加初始的日期
			} else if (v.getId() == R.id.itemLZRQ) {
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {// 通过DatePickerDialog确定日期
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {// 响应函数选择日期时处理月、日
								StringBuffer sb = new StringBuffer();
								sb.append(String.format("%d-%02d-%02d", year,
										month + 1, dayOfMonth));// 月 注意加一，因为月份是从0开始，故加一
								tvLeaveDate.setText(sb);
								leaveDate = sb.toString();
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();// 添加初始的日期
			}

		}

		/**
		 * Another date picker that inflates date_dialog and starts at the current time. On the
		 * positive button it formats the picker's date the same way, writes it to the injury or
		 * leave date field depending on the clicked row, and cancels the dialog.
		 */
		public void DatePickerDemo(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = View.inflate(getActivity(), R.layout.date_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			builder.setView(view);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);
			// Any other view ID leaves the builder without a positive button, so the dialog shows
			// only the picker.
			if (v.getId() == R.id.itemGSRQ) {
				builder.setTitle("请选择日期");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {// 设置“确定”按钮，并为其添加一个事件监听器
								StringBuffer sb = new StringBuffer();
								sb.append(String
										.format("%d-%02d-%02d", datePicker
												.getYear(), datePicker
												.getMonth() + 1, datePicker
												.getDayOfMonth()));
								tvHurtDate.setText(sb);
								hurtDate = sb.toString();
								dialogInterface.cancel();// 取消对话框
							}
						});
			} else if (v.getId() == R.id.itemLZRQ) {
				builder.setTitle("选择日期");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {// 设置“确定”按钮，并为其添加一个事件监听器
								StringBuffer sb = new StringBuffer();
								sb.append(String
										.format("%d-%02d-%02d", datePicker
												.getYear(), datePicker
												.getMonth() + 1, datePicker
												.getDayOfMonth()));
								tvLeaveDate.setText(sb);
								leaveDate = sb.toString();
								dialogInterface.cancel();// 取消对话框
							}
						});
			}

			Dialog dialog = builder.create();// 通过AlertDialog.Builder类的create()方法创建一个AlertDialog对象
			dialog.show();// 显示对话框
		}
	}

}
