/*
 * Shows a calculation result passed in through the launching Intent, with each CountResultBean as
 * a group of an expandable list and the strings from its toStringAry() as that group's child rows.
 * getDate must run before initView, because the adapter set in initView sizes itself from mData
 * and myArray, which getDate fills. A title-bar button opens a popup of actions: call, share or
 * save. Another button posts the Intent's XmlData on a worker thread to generate a file; handler
 * receives the file name on the UI thread, downloads the file, and onDownloadDone opens it. Saving
 * asks for a title, posts it with the result ID on a worker thread and reports through mHandler,
 * setting flag so a second save is refused.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.CountResultBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.DownloadUtil;
import com.jalvirel.injuries.util.FileHelper;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.util.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 计算结果
public class RegionalCount_Activity extends Activity implements
		View.OnClickListener, DownloadUtil.OnDownloadProcessListener {

	TextView titleView;
	ImageView btnLeft;
	private Button btnConsult;
	TextView tvCount;
	TextView tv_regionalcount; // 剩余计算次数
	Button btn_create_file, btn_buy;
	Button btn_debug; // 跳到测试页面
	/**
	 * count is shown in tvCount and used in the share text, message receives the server reply from
	 * a save, xmldata is the body posted to generate a file, jsondata is displayed as the
	 * remaining count, and level goes into the share text.
	 */
	private String count, message, xmldata, jsondata, level;
	/**
	 * Result ID from the "message" extra; it becomes the GUID in the share link, the ResultID of a
	 * save, and part of the save MAC input.
	 */
	private String message2;
	// 右上角的按钮
	private ImageButton right_submit;
	/**
	 * Written on the UI thread by the save dialog and then read by the worker thread in
	 * dosaveAction.
	 */
	String titleString;

	private SelectPicPopupWindow menuWindow;
	/**
	 * Created once in initView, shown by createFile, and dismissed by handler on whichever message
	 * arrives first.
	 */
	private ProgressDialog pd;
	private SharedPreferences sp;
	/**
	 * Set only on the worker thread after the server answers Code "0"; on any failure it stays 0,
	 * so the user can try saving again.
	 */
	private int flag = 0; // 区别保存计算结果的，等于1说明保存过了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there looks up views
		// in it.
		setContentView(R.layout.count_regional_listview);

		// Extras are read with getStringExtra, so a missing one is null, and string concatenation
		// shows it as the text "null".
		getDate();
		initView();
	}

	/**
	 * 
	 * ExpandableListView数据源
	 */
	private List<CountResultBean> mData;
	/**
	 * Row i holds the child rows of group i, in the same order as mData, so a group position
	 * indexes both.
	 */
	private String[][] myArray;

	private void getDate() {

		Intent intent = getIntent();
		count = intent.getStringExtra("count");
		message2 = intent.getStringExtra("message");
		xmldata = intent.getStringExtra("XmlData");
		jsondata = intent.getStringExtra("JsonData");
		level = intent.getStringExtra("level");

		mData = new ArrayList<CountResultBean>();
		// If the "mData" extra is absent this yields null, and mData.size() just below then throws
		// NullPointerException.
		mData = (List<CountResultBean>) getIntent().getSerializableExtra(
				"mData");

		int n = mData.size();
		myArray = new String[n][];
		// 获取各个子目录类别下的项目名称索引
		for (int i = 0; i < n; i++) {

			CountResultBean resultBean = mData.get(i);
			// For example, a bean whose array has three strings gives group i three child rows.
			myArray[i] = resultBean.toStringAry();

		}

		// This only prints each entry to standard output and does not affect what is displayed.
		for (int i = 0; i < myArray.length; i++) {
			// 遍历二元数组
			for (int j = 0; j < myArray[0].length; j++) {

				System.out.println("myArray[" + i + "][" + j + "]="
						+ myArray[i][j]);
			}
		}
	}

	private void initView() {

		// Read later for "BindAreaName", which begins the share text.
		sp = this.getSharedPreferences("", Context.MODE_PRIVATE);
		pd = new ProgressDialog(this);

		// A click here reaches onClick, which opens the action popup anchored under this button.
		right_submit = (ImageButton) findViewById(R.id.title_right_btn3);
		right_submit.setImageResource(R.drawable.btn_project); // 图标
		right_submit.setOnClickListener(this);
		right_submit.setVisibility(View.VISIBLE);

		btn_create_file = (Button) findViewById(R.id.btn_create_file);
		btn_create_file.setOnClickListener(this);

		btnConsult = (Button) findViewById(R.id.btn_zxZX);
		btnConsult.setOnClickListener(this);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		btn_debug = (Button) findViewById(R.id.btn_debug);
		btn_debug.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("计算结果");

		tv_regionalcount = (TextView) findViewById(R.id.tv_regionalcount);
		// Text is "剩余计算次数： " + jsondata + " 次".
		tv_regionalcount.setText("剩余计算次数： " + jsondata + " 次");

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);

		ExpandableListView mListView = (ExpandableListView) findViewById(R.id.expandlist);

		// The default indicator is removed because each group view draws its own arrow, chosen
		// from group_checked.
		mListView.setGroupIndicator(null);
		// 添加头布局
		mListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.addheaderview, null));
		mListView.setAdapter(expandAdapter);
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// A group with 3 clicks has 3 % 2 = 1, so its arrow points up. Returning
						// false lets the list still expand or collapse the group itself.
						group_checked[groupPosition] += 1;
						((BaseExpandableListAdapter) expandAdapter)
								.notifyDataSetChanged(); // 根据点击的顺序对小三角形进行旋转
						return false;
					}
				});

		mListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// Every child of a group opens the same page, the group's HTML path;
						// childPosition is not used.
						String url = mData.get(groupPosition).getHtmlPath();

						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("flag", "4");
						intent.putExtra("Title", "计算结果");

						intent.setClass(RegionalCount_Activity.this,
								WebViewActivity.class);
						RegionalCount_Activity.this.startActivity(intent);
						// Returning false leaves the click unconsumed.
						return false;
					}
				});

		tvCount = (TextView) findViewById(R.id.tv_count_regional);
		tvCount.setText(count);
		btnLeft.setOnClickListener(this);

	}

	/**
	 * One counter per group position with 24 slots, so group positions index it only while the
	 * list has at most 24 groups.
	 */
	private int[] group_checked = new int[24]; // 用来保存group的点击次数

	/**
	 * 
	 * ExpandableList界面适配器
	 * 
	 */

	ExpandableListAdapter expandAdapter = new BaseExpandableListAdapter() {

		// Index 0 is the down arrow and index 1 the up arrow, chosen by the parity of the click
		// count.
		int[] group_state_array = { R.drawable.group_down,
				R.drawable.group_up }; // 小三角形旋转图片资源

		@Override
		public int getGroupCount() {

			return mData.size();
		}

		@Override
		public CountResultBean getGroup(int groupPosition) {

			return mData.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			// Group and child ids are simply their positions.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// A group has as many children as its string array has entries.
			return myArray[groupPosition].length;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return myArray[groupPosition][childPosition];
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled view is reused; otherwise the layout is inflated with the activity's
				// base context.
				convertView = (RelativeLayout) RelativeLayout.inflate(
						RegionalCount_Activity.this.getBaseContext(),
						R.layout.group_item_layout, null);
			}

			// A new holder is built on each call and is not stored on the view, so the three
			// lookups repeat for every bind.
			GroupViewHolder holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.mGroupValue = (TextView) convertView
					.findViewById(R.id.group_value);
			holder.imgState = (ImageView) convertView
					.findViewById(R.id.img_checked);

			// The group line shows the caption followed by a colon, and its amount beside it.
			holder.mGroupName.setText(mData.get(groupPosition).getCaption()
					+ ":");

			holder.mGroupValue.setText(mData.get(groupPosition).getAmt());

			// 判断组件是否被点击,根据奇偶性判断
			if (group_checked[groupPosition] % 2 == 1) {
				// 组件被点击,显示向上的小箭头
				holder.imgState.setBackgroundResource(group_state_array[1]);
			} else {
				// Only even counts reach this branch, and the current group's own even count is
				// among those scanned, so the down arrow is always set here. For example, with
				// counts {2, 1}, group 0 gets the down arrow.
				for (int i : group_checked) { // 遍历group的点击次数，点击次数为0或偶数代表小箭头朝下的初始状态
					if (i == 0 || i % 2 == 0) {
						holder.imgState.setBackgroundResource(group_state_array[0]);
					}
				}
			}
			// The returned view keeps whichever arrow background was set last.
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {

				// Child views are reused the same way, inflated from child_item_layout only when
				// none is recycled.
				convertView = (LinearLayout) LinearLayout.inflate(
						RegionalCount_Activity.this.getBaseContext(),
						R.layout.child_item_layout, null);
			}

			ChildViewHolder holder = new ChildViewHolder();
			holder.formula = (TextView) convertView
					.findViewById(R.id.tv_formula);
			// Each child row shows one string from the group's array.
			holder.formula.setText(myArray[groupPosition][childPosition]);
			return convertView;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for onChildClick to fire.
			return true;
		}

		class GroupViewHolder {
			TextView mGroupName;
			TextView mGroupValue;
			ImageView imgState;
		}

		class ChildViewHolder {
			TextView formula;
		}
	};

	/**
	 * Rebuilt each time the popup opens; the item click handler reads a TAG from it by row
	 * position.
	 */
	private List<Map<String, String>> moperlst = null;
	private PopupWindow mPopWindow;

	/**
	 * 
	 * 生成操作列表
	 */
	private List<Map<String, String>> GetOperList() {

		// Each entry's TAG is matched in the click handler and its OperName is displayed. For
		// example, tapping row 2 gives TAG "BC", which saves.
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("TAG", "ZX");
		map.put("OperName", "咨询");
		// OperAction is set to an empty string in all four entries.
		map.put("OperAction", "");
		maps.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("TAG", "ZF");
		map1.put("OperName", "转发");
		map1.put("OperAction", "");
		maps.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("TAG", "BC");
		map2.put("OperName", "保存");
		map2.put("OperAction", "");
		maps.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("TAG", "FH");
		map3.put("OperName", "返回");
		map3.put("OperAction", "");
		maps.add(map3);

		return maps;

	}

	/**
	 * 
	 * 弹出更多项的窗体
	 * 
	 */
	private void showPopupWindow(View view) {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuplayout, null);

		// A full-screen popup; the true argument makes it focusable.
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		ListView lvoper = (ListView) contentView
				.findViewById(R.id.popup_item_list);
		moperlst = GetOperList();

		// SimpleAdapter binds each map's "OperName" to popupitem_title.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, moperlst,
				R.layout.popupitem, new String[] { "OperName" },
				new int[] { R.id.popupitem_title });
		lvoper.setAdapter(simpleAdapter);
		lvoper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The popup is dismissed before the chosen action runs, for every row.
				mPopWindow.dismiss();

				// "FH" has no branch, so choosing it only closes the popup.
				String methodTag = moperlst.get(position).get("TAG");
				if (methodTag.equals("ZX")) {

					String number = "01234567890";
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission;
					// without it startActivity throws SecurityException.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + number));
					startActivity(intent);

				} else if (methodTag.equals("ZF")) {

					// For example, with an area name A, level 5 and a count of 1000, the text
					// reads "A5级工伤，工伤计算赔偿结果为：1000". A missing area name gives an empty prefix.
					String text = sp.getString("BindAreaName", "") + level
							+ "级工伤，工伤计算赔偿结果为：" + count;

					Bundle params = new Bundle();
					params.putString("title", text);
					// The shared link points at the web page for this result, keyed by message2.
					params.putString("targetUrl", Constants.weburl + "mobile/calresult.html?GUID=" + message2);
					params.putString("summary", text);
					params.putString("imageUrl", Constants.weburl + "img/share.png");
					params.putInt("req_type", 1);

					// The share parameters go to SelectPicPopupWindow, shown at the bottom centre
					// of rl_main.
					menuWindow = new SelectPicPopupWindow(
							RegionalCount_Activity.this, params);

					menuWindow.showAtLocation(
							(View) RegionalCount_Activity.this
									.findViewById(R.id.rl_main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				} else if (methodTag.equals("BC")) {
					// Once a save has succeeded, flag is 1 and further saves only show a toast.
					if (flag == 0) {
						doSave();
					} else {
						Toast.makeText(RegionalCount_Activity.this, "不能重复收藏",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		mPopWindow.setTouchable(true);
		// Returning false passes every touch on to the popup's own handling.
		mPopWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// A background drawable is set because PopupWindow needs one to close on outside touches
		// and the back key.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.showAsDropDown(view, 0, 0);

	}

	@Override
	@SuppressLint("SdCardPath")
	public void onClick(View v) {
		// Branches that start an activity replace this Intent with an explicit one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_leftback:
			this.finish();
			break;
		case R.id.btn_buy:
			// 购买
			intent = new Intent(RegionalCount_Activity.this,
					BuyCalActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_zxZX:
			// 咨询律助
			intent = new Intent(RegionalCount_Activity.this,
					ChatActivity.class);
			intent.putExtra("ReplyPersonID", "-1");
			startActivity(intent);

			break;
		case R.id.btn_debug:
			// 跳到Debug
			intent = new Intent(RegionalCount_Activity.this,
					Debug_Activity.class);
			intent.putExtra("AreaID", "-1");
			intent.putExtra("AreaName", "-1");
			startActivity(intent);
			break;
		case R.id.btn_create_file:
			createFile();
			break;

		case R.id.title_right_btn3:
			showPopupWindow(v);

			break;
		default:
			break;
		}
	}

	/**
	 * 生成文件
	 */
	private void createFile() {
		// The dialog stays up until handler receives a result, including the no-network result.
		pd.show();
		// The network check and the post both run off the UI thread; results return only through
		// handler.
		new Thread() {
			@Override
			public void run() {
				if (NetHelper.checkNetWorkStatus(
						RegionalCount_Activity.this)) {
					createFileAction();
				} else {
					// -101 makes handler show "无网络连接".
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();

	}

	private void createFileAction() {
		try {

			GetPostOper gpo = new GetPostOper();
			// The same time string goes into the MAC input and the t parameter.
			String time = DateUtils.getCurrentTime();
			String s = Constants.MD5Prefix + "InjuryBill" + time;
			// The MAC is the MD5 of the prefix, the method name "InjuryBill" and the time.
			String macString = MD5.getMD5(s.getBytes());
			String request_params = "&LoginID="
					+ MyApplication.getLoginBean().getLoginID() + "&Mac="
					+ macString + "&t=" + time + "&ClientType="
					+ Constants.ClientType;
			// 获取post中的参数
			String postJson = xmldata;
			String strReturn = gpo.toPost2(Constants.weburl
					+ "GenFileHandler.ashx?method=InjuryBill" + request_params,
					postJson);

			// A null or blank reply is reported as failure code -1 with a fixed message.
			if ((strReturn == null) || strReturn.trim().equals("")) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请稍后再试！";
				handler.sendMessage(msg);
			} else {

				// getString throws if "Code" or "Message" is missing; the catch below then reports
				// it as "出错：".
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String Message = mainjsonObj.getString("Message");


				// On Code "0", DetailMessage is taken as the generated file's name and passed to
				// handler with code 0.
				if (code.equals("0")) {

					String DetailMessage = mainjsonObj
							.getString("DetailMessage");

					Message msg = new Message();
					msg.what = 0;
					msg.obj = DetailMessage;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "失败：" + Message;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception ex) {
			// Any failure here, from the network or from parsing, reaches the UI as code -1 with
			// the exception text.
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, whatever the result.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				// 生成成功
				String FileName = msg.obj.toString();
				Toast.makeText(RegionalCount_Activity.this,
						"生成成功" + FileName, Toast.LENGTH_SHORT).show();

				// The shared DownloadUtil instance gets this activity as its listener before each
				// download, so onDownloadDone reports back here.
				DownloadUtil downloadUtil = DownloadUtil.getInstance();
				// 设置下载事件监听
				downloadUtil.setOnDownloadProcessListener(RegionalCount_Activity.this);
				// The file is fetched from the server's download folder under the returned name
				// and stored in Constants.FILE_DIR.
				downloadUtil.downLoadFile(Constants.weburl
						+ "download/" + FileName, Constants.FILE_DIR, FileName);

				break;
			case -101:
				Toast.makeText(RegionalCount_Activity.this, "无网络连接", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(RegionalCount_Activity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reports a save result. dosaveAction writes message before sending, so both outcomes show the
	 * server's own text.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(RegionalCount_Activity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(RegionalCount_Activity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@Override
	public void onDownloadDone(int responseCode, String message) {

		// Code 1 means success, and message then holds the local file path; any other code shows
		// message as the error.
		if (responseCode == 1) {
			// 下载成功
			openFiles(message);
		} else {
			Toast.makeText(this, "下载出错：" + message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 打开文件
	 * 
	 * @param filesPath
	 */
	public void openFiles(String filesPath) {
		Uri uri = Uri.parse("file://" + filesPath);
		Intent intent = new Intent();
		// NEW_TASK lets the viewer run as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(filesPath);
		intent.setDataAndType(uri, type);
		if (!type.equals("*/*")) {
			try {
				startActivity(intent);
			} catch (Exception e) {
				startActivity(FileHelper.showOpenTypeDialog(filesPath));
			}
		} else {
			startActivity(FileHelper.showOpenTypeDialog(filesPath));
		}


	}

	private String buildTransaction(final String type) {
		// A null type gives only the current milliseconds; otherwise the type is prefixed, e.g.
		// "text" followed by the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void doSave() {
		// 定义一个保存结果的标题输入对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog layout supplies the username_edit field read when OK is pressed.
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog, null);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("结果保存");
		builder.setView(textEntryView);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText etText = (EditText) textEntryView
								.findViewById(R.id.username_edit);
						// Read on the UI thread here; the worker started below uses this value.
						titleString = etText.getText().toString();

						// An empty title only shows a toast; the dialog still closes, as
						// AlertDialog buttons dismiss it.
						if (("".equals(titleString))
								|| titleString == null) {
							Toast.makeText(RegionalCount_Activity.this,
									"请输入保存的标题", Toast.LENGTH_SHORT).show();
							return;
						}

						// The post runs on a new thread so the UI thread never waits on the
						// network.
						new Thread() {
							@Override
							public void run() {
								dosaveAction();
							}
						}.start();

					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 请求服务
	 */
	private void dosaveAction() {
		// The MAC covers the prefix, login ID, result ID and title, the same values sent as
		// parameters.
		String s = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID() + message2 + titleString;
		byte[] b = s.getBytes();
		String macString = MD5.getMD5(b);
		
		try {

			GetPostOper oper = new GetPostOper();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//增加参数
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("ResultID", message2));
			params.add(new BasicNameValuePair("Title", titleString));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			// Parameters are sent as form fields to the uploadUserFavCalContent method.
			String strReturn = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadUserFavCalContent", params);
			Log.i("RegionalCount_Activity", strReturn);
			try {

				// A reply that fails to parse is only printed; no toast appears and flag stays 0.
				JSONObject jsonObject = new JSONObject(strReturn);

				String code = jsonObject.getString("Code");
				message = jsonObject.getString("Message");

				if ("0".equals(code)) {
					// flag is set before the message is sent, so a save chosen after the success
					// toast is already refused.
					flag = 1;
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

}
