/*
 * Main tabbed screen with a sliding menu that hosts five fragments switched by a radio group. On
 * start it registers for push messages, logs in again with saved credentials, checks for app
 * updates and takes one location fix. onCreate drives this setup, but sends the user to the login
 * screen instead when restored state marks the account as removed or in conflict. Location results
 * go through a handler that looks the district up in the local area database and stores its id in
 * shared preferences. Login results fill the login and lawyer beans held by MyApplication.
 */
package com.jalvirel.injuries;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.db.MyDatabase;
import com.jalvirel.injuries.fragment.Consultation_Lawyer_Fragment;
import com.jalvirel.injuries.fragment.InjuriesCalculationFragment;
import com.jalvirel.injuries.fragment.Injuries_Guide_Fragment;
import com.jalvirel.injuries.fragment.Injuries_LawCase_Fragment;
import com.jalvirel.injuries.fragment.MenuFragment;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.service.UpdateManager;
import com.jalvirel.injuries.service.volley.ResponseBean;
import com.jalvirel.injuries.service.volley.VolleyRequest;
import com.jalvirel.injuries.service.volley.VolleyRequestInterface;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.util.SharedPreferencesUtils;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.DialogHelper;
import com.jalvirel.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingFragmentActivity implements RadioGroup.OnCheckedChangeListener, AMapLocationListener{
	private static final String TAG = "MainActivity";
	/**
	 * Static flag that is true between onResume and onPause, so other code can tell whether this
	 * screen is in front.
	 */
	public static boolean isForeground = false;
	private RadioGroup group;
	/**
	 * Tab fragments indexed 0 to 4 in the same order as radio_1 to radio_5; onCheckedChanged picks
	 * from this array by index.
	 */
	private Fragment []fragments;

	/**
	 * Tab chosen by the latest radio change; it keeps its old value when the lawyer tab is
	 * refused.
	 */
	private int index;
	/**
	 * Tab whose fragment is currently in the frame; it starts at 0, which matches the home
	 * fragment added in initView.
	 */
	private int currentTabIndex;

	private InjuriesCalculationFragment homefragment;
	private Injuries_LawCase_Fragment LawCasefragment;
	private Injuries_Guide_Fragment Guidefragment;

	private Consultation_Lawyer_Fragment Lawyerfragment;
	private MenuFragment menuFragment;
	/**
	 * Download progress dialog, created only when the user accepts an update.
	 */
	ProgressDialog mDialog;
	private SharedPreferences sp;
	/**
	 * Back-press state used by onKeyDown: 0 means no recent press, and 1 means one press within
	 * the last two seconds.
	 */
	private int flag = 0;
	/**
	 * Login spinner, created lazily in login and set back to null after a successful response.
	 */
	private CustomProgressDialog pd = null;
	private UpdateManager updateMan;

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	@Override
	public  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("", MODE_PRIVATE);

		boolean isConflict = false;
		boolean isAccountRemoved = false;
		// Both checks need restored state, so a fresh launch skips them and always builds the UI.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(Constants.ACCOUNT_REMOVED, false)) {
			isAccountRemoved = true;
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		// 如果是冲突导致的退出
		else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			isConflict = true;
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		// Only a normal start sets the layout and starts location; after finish() there is nothing
		// to show.
		if (!isConflict && !isAccountRemoved) {
			setContentView(R.layout.activity_main);
			initView();
			initAMap();
		}
	}
	private void initView(){
		String XGPushState=SharedPreferencesUtils.getPushState(MainActivity.this);
		Context context = getApplicationContext();
		// An empty or missing stored state means push was never registered, so it registers
		// without an alias and records "opened" or "closed" from the result. Only "opened"
		// re-registers with the saved login name as alias; any other value skips push.
		if ("".equals(XGPushState) || XGPushState == null){
			XGPushManager.registerPush(context, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					SharedPreferencesUtils.savePushState(MainActivity.this,"opened");
					Log.i("TPush", "注册成功，设备token为：" + data);

				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					SharedPreferencesUtils.savePushState(MainActivity.this,"closed");
					Log.i("TPush", "注册失败，错误码：" + errCode +",错误信息：" + msg);
				}
			});
		}else if("opened".equals(XGPushState)){
			String loginId =	SharedPreferencesUtils.getUserName(MainActivity.this);

			if (loginId != null && !"".equals(loginId)) {
				XGPushManager.registerPush(MainActivity.this, loginId,new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.i("TPush", "别名注册成功，设备token为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.i("TPush", "别名注册失败，错误码：" + errCode +",错误信息：" + msg);
					}
				});
			}
		}

		group = (RadioGroup) this.findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);

		homefragment=new InjuriesCalculationFragment();
		LawCasefragment=new Injuries_LawCase_Fragment();
		Guidefragment=new Injuries_Guide_Fragment();
		Lawyerfragment=new Consultation_Lawyer_Fragment();
		menuFragment=new MenuFragment();
		// The array order must match the index mapping in onCheckedChanged.
		fragments = new Fragment[] { homefragment,LawCasefragment,
				Guidefragment,Lawyerfragment,menuFragment};
		FragmentTransaction transaction=this.getSupportFragmentManager().beginTransaction();
		String whichPage = getIntent().getStringExtra("whichPage");
		// A whichPage extra opens the case or guide tab by checking its radio button, which runs
		// onCheckedChanged and its own transaction; otherwise the home fragment is added directly.
		if (whichPage != null && !"".equals(whichPage)){
			RadioButton radioButton1 = (RadioButton) findViewById(R.id.radio_1);
			RadioButton radioButton2 = (RadioButton) findViewById(R.id.radio_2);
			RadioButton radioButton3 = (RadioButton) findViewById(R.id.radio_3);
			radioButton1.setChecked(false);
			// 选中按钮时 onCheckedChanged 已把该页放入 frame，再 replace 一次会让它的视图离开 frame
			if("LawCase".equals(whichPage)){
				radioButton2.setChecked(true);
			}else if("Guide".equals(whichPage)){
				radioButton3.setChecked(true);
			}
		}else{
			transaction.add(R.id.frame,homefragment);
		}
		// This is committed even when nothing was added in the whichPage branch.
		transaction.commit();
		login();
		//自动更新检查
		doUpdateCheck();
	}
	//自动更新检查
	private void doUpdateCheck(){
		updateMan = new UpdateManager(MainActivity.this, appUpdateCb);
		updateMan.checkUpdate();
	}
	//高德定位初始化
	private void initAMap(){
		// Set up for a single fix with a resolved address in battery-saving mode; the result
		// arrives in onLocationChanged.
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		//设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

		//设置定位回调监听
		locationClient.setLocationListener(this);
		locationOption.setNeedAddress(true);

		//获取一次定位结果
		locationOption.setOnceLocation(true);

		//设置发送定位请求的时间间隔,最小值为1000，如果小于1000，按照1000算
		locationOption.setInterval(3000);

		//给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		//启动定位
		locationClient.startLocation();
	}

	/**
	 * 定位的回调
	 * @param amapLocation
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Hands the fix to mHandler with what = 1, so the area lookup and the preference write run
		// on the handler's thread.
		if (amapLocation != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = amapLocation;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity. It overrides dispatchMessage, so messages are processed here directly.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					AMapLocation loc = (AMapLocation)msg.obj;
					String strcityid = "";
					if (loc.getErrorCode() == 0)
					{
						//定位成功且不是GPS定位时，按所在行政区绑定地区
						if (!loc.getProvider().equalsIgnoreCase("gps")){
							String strErea = loc.getDistrict();
							String strPro = loc.getProvince();
							String strCity = loc.getCity();
							String areaID = sp.getString("BindAreaID", "");
							String areaName = sp.getString("BindAreaName", "");
							// Rebinds only when the located district differs from the stored name.
							// Example: the stored name is A and the fix is in B, so the id for B
							// is looked up; if the lookup returns "", the A binding is kept.
							if(areaID == null || areaName == null || !areaName.equals(strErea)) {
								strcityid = GetAreaID(strPro, strCity, strErea);
								if (!strcityid.equals("")) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("BindAreaID", strcityid);
									editor.putString("BindAreaName", strErea);
									editor.commit();
								}
							}
						}
					}
					break;
			}

		};
	};
	/**
	 * Returns the first column of the matching row, or "" when the cursor has no rows. The cursor
	 * and the database are closed before it returns.
	 */
	private String GetAreaID(String proname, String cityname, String areaname) {
		String areaID="";
		MyDatabase myDB = new MyDatabase(getApplicationContext());
		Cursor cp = myDB.getAreaID(proname,cityname,areaname);
		if(cp.getCount()>0){
			areaID = cp.getString(0);
		}
		cp.close();
		myDB.close();
		return areaID;
	}

	/**
	 * Automatic login runs only when the saved login flag is set, the saved name and password are
	 * both non-empty, the in-memory login id is empty and the network is up; otherwise nothing
	 * happens.
	 */
	private void login(){
		boolean loginState = SharedPreferencesUtils.getLoginState(MainActivity.this);
		if (loginState){
			String id = SharedPreferencesUtils.getUserName(MainActivity.this);
			String pwd  =SharedPreferencesUtils.getPassword(MainActivity.this);
			if (!"".equals(id) && id != null && !"".equals(pwd) && pwd != null){
				//如果已经初始化了MyApplication.getLoginBean()，说明登录过，应该不需要再去登录了
				String loginID = MyApplication.getLoginBean().getLoginID();
				if("".equals(loginID)){
					// Mac is the MD5 of prefix + mobile + password, encoded with the platform
					// default charset. Example: prefix P, id 138 and pwd x give the MD5 of
					// "P138x".
					String signSource=Constants.MD5Prefix+id+pwd;
					byte[] bs = signSource.getBytes();
					String macString = MD5.getMD5(bs);
					Map<String, String> map1 =new HashMap<String, String>();
					map1.put("mobile", id);
					map1.put("pwd", pwd);
					map1.put("Mac", macString);
					map1.put("ClientType", Constants.ClientType);
					if (NetHelper.checkNetWorkStatus(this)){
						System.out.println("***********************运行到登陆接口**************************");
						// Reuses an existing spinner; the success path of dologin sets it to null,
						// so the next login creates a new one.
						if(pd==null)
							pd = CustomProgressDialog.createDialog(this);
						pd.show();
						dologin(map1);
					}
				}
			}
		}
	}
	private void dologin(Map<String, String> map){
		// Posts the map to the login method of the service with request tag "login"; each callback
		// hides the spinner first.
		VolleyRequest.RequestPost(Constants.weburl + "AjaxServiceForCalLife.aspx?method=login", map, "login", new VolleyRequestInterface() {
			@Override
			public void onSuccess(ResponseBean response) {
				if(pd.isShowing()){
					pd.dismiss();
					pd=null;
				}
				// Code "0" means success. jsonData holds a list, and its first LoginBean becomes
				// the app-wide login only when its id is non-empty.
				if ("0".equals(response.getCode())){
					try {
						Gson gson = new Gson();
						List<LoginBean> list=new ArrayList<LoginBean>();
						list=gson.fromJson(response.getJsonData(), new TypeToken<List<LoginBean>>(){}.getType());
						LoginBean bean = new LoginBean();
						bean=list.get(0);
						if (bean != null && bean.getLoginID() != null && !"".equals(bean.getLoginID())){
							MyApplication.setLoginBean(bean);
							// For lawyers (IsLaw "1"), the xmlData field is also parsed as a JSON
							// list, and its first entry is stored as the lawyer profile.
							if (bean.getIsLaw().equals("1")){
								String xmlData= response.getXmlData();
								List<LawerBean> lawyerBeans = gson.fromJson(
										xmlData, new TypeToken<List<LawerBean>>() {
										}.getType());
								MyApplication.lawyerBean = lawyerBeans.get(0);
							}
						}
					} catch (JsonSyntaxException e) {
						// Malformed JSON is only printed, and the login beans keep their previous
						// values.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFail(VolleyError error) {
				// The spinner is hidden but kept, so a later login reuses it.
				if(pd.isShowing()){
					pd.dismiss();
				}
				Log.i(TAG,error.toString());
			}
		});
	}
	/**
	 * Drives the update flow: checkUpdateCompleted offers the update, downloadProgressChanged
	 * feeds the progress dialog, and downloadCompleted installs the package or offers a retry.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback(){
		@Override
		public void downloadProgressChanged(int progress) {
			// mDialog stays null until the user accepts an update.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCanceled() {
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// On success, update() continues with the downloaded package; on failure, the user can
			// retry the download or dismiss the dialog.
			if (sucess) {
				updateMan.update();
			} else {
				DialogHelper.Confirm(MainActivity.this,
						R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_again,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateMan.downloadPackage();
								dialog.dismiss();
							}
						}, R.string.dialog_update_btnnext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
										 CharSequence updateInfo, String currentcodeinfo) {
			// The message joins the update info and the current version info between two string
			// resources; nothing is shown when there is no update.
			if (hasUpdate) {
				DialogHelper.Confirm(
						MainActivity.this,
						getText(R.string.dialog_update_title),
						getText(R.string.dialog_update_msg).toString()
								+ updateInfo
								+ getText(R.string.dialog_update_msg2)
								.toString() + currentcodeinfo,
						getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								mDialog = new ProgressDialog( MainActivity.this);
								mDialog.setMessage(getText(R.string.dialog_downloading_msg));
								mDialog.setIndeterminate(false);
								mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mDialog.setCanceledOnTouchOutside(false);
								// The maximum is 100, so progress values passed to
								// downloadProgressChanged are read on a 0 to 100 scale.
								mDialog.setMax(100);
								mDialog.setProgress(0);
								mDialog.show();
								updateMan.downloadPackage();
							}
						},
						getText(R.string.dialog_update_btnnext),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
							}
						});
			}
		}
	};


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {



		// radio_4 needs a login. Without one, it opens LoginActivity with page=main and leaves
		// index unchanged, so no fragment swap happens. Example: on tab 1, tapping radio_4 while
		// logged out keeps index at 1, and the frame keeps tab 1.
		switch(checkedId){
			case R.id.radio_1:
				index=0;
				break;
			case R.id.radio_2:
				index=1;
				break;
			case R.id.radio_3:
				index=2;
				break;
			case R.id.radio_4:
				boolean loginFlag =	"".equals(MyApplication.getLoginBean().getLoginID());
				if(loginFlag){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,LoginActivity.class);
					intent.putExtra("page","main");
					startActivity(intent);
				}else{
					index=3;
				}
				break;
			case R.id.radio_5:
				index=4;
				break;
		}

		// Replace removes the old tab's fragment from the frame; it is skipped when the tab is
		// unchanged, so selecting the same tab again does not rebuild it.
		if(currentTabIndex!=index){
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.replace(R.id.frame, fragments[index]);
			trx.show(fragments[index]).commit();
		}
		currentTabIndex=index;
	}


	/**
	 * 按两次返回键提示退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "触发onKeyDown方法");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Uses a post-increment. The first Back sees 0, shows a toast and schedules a reset to
			// 0 after 2000 ms. A second Back within that window sees 1, clears the login bean and
			// finishes. Any further press before the reset matches no case.
			switch (flag++) {
				case 0:
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							flag = 0;
						}
					}, 2000);
					break;
				case 1:
					MyApplication.setLoginBean(new LoginBean());
					System.out.println("*************MyApplication.getLoginBean()已经初始化***************");
					finish();
					break;
			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops and releases the location client; the fields are nulled so that a repeated call
		// does nothing.
		if(null != locationClient){
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * 判断触摸点是否落在输入框之外
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
