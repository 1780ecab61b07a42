/*
 * Shows one chat conversation with the partner in ReplyPersonID, which comes from the intent or
 * from a push notification's custom content. The data is kept in a local DBManager store and
 * synced with an HTTP service. refreshData asks the server, on a background thread, for records
 * newer than the latest stored time, and mHandler on the main thread stores what comes back and
 * redisplays it from the database. Sending text or a picture first appends a pending bean to
 * mData, posts it from a worker thread, and then reports back through mHandler (what 4 on success,
 * -1 on failure), after which changeSendState saves the bean. Every request carries a Mac that is
 * the MD5 of Constants.MD5Prefix plus some request fields, and the admin flag switches the local
 * sender ID to "-1".
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MainActivity;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.MessageAdapter;
import com.jalvirel.injuries.bean.ChatDataBean;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.db.DBManager;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.AppUtils;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.ImageUtils;
import com.jalvirel.injuries.util.MyActivity;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener{
	// 相册选取
	public static final int PHOTOZOOM = 2;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches PHOTOHRAPH by
	 * requestCode, but it recognises the album picker by resultCode 22.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private ImageView btnLeft;
	private List<ChatDataBean> mData;
	private ListView mListView;
	private EditText et_chat;
	private Button btn_send;
	private Button btn_more;
	private android.widget.LinearLayout ll_btn_container;
	private DBManager dbManager;
	private MessageAdapter adapter;
	private TextView chatLoadMore;
	private ProgressBar loadDialog;
	private ProgressDialog pd;// 等待进度广

	private TextView titleView;// 聊天页面标题

	/**
	 * Set in onResume when the screen was opened by clicking a notification; back navigation then
	 * restarts MainActivity with CLEAR_TOP instead of only finishing.
	 */
	private boolean flag = false;

	/**
	 * Tracks whether ll_btn_container is shown; btn_more toggles it and SentPic resets it to
	 * false.
	 */
	private boolean ChioseState = false;

	private String ReplyPersonID;
	/**
	 * Counts resumes that did not come from a notification, so refreshData runs only on the first
	 * of them.
	 */
	private int Action = 0;
	/**
	 * Server result of the latest doCollectionAction; it is written on the worker thread and read
	 * by mHandler case 0.
	 */
	private List<ChatDataBean> beans;
	private String imageName;
	private ImageView btn_take_picture;
	private ImageView btn_picture;
	private RelativeLayout re_such, re_such2, re_such3;
	private boolean admin = false;// 是否管理员
	/**
	 * Set by demoMethod; case 4 uses it to add the chat_mind_txt hint once after a send whose
	 * series is "-1", then clears it.
	 */
	private boolean isFirstChat = false;// 是否首次聊天
	/**
	 * Index of the last bean appended locally; onChat and SentPic read it right after appending to
	 * capture the bean that their worker thread will report on.
	 */
	public int position = 0;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Each message
	 * dismisses pd first, whether or not pd was shown for that request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case -5:
				getLocalData();
				break;
			case -1: // 发送错误
				// Send failure: the captured bean gets state -1 and series "-10" and is saved.
				changeSendState((ChatDataBean) msg.obj, -1, "-10");
				break;
			case -2:

				// The server returned a non-zero Code; the list falls back to what is already
				// stored.
				getLocalData();
				break;
			case -3:
				Toast.makeText(ChatActivity.this, "请求出错，请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0: // 聊天内容返回
				// An empty or missing result still reloads from the database so the list is shown;
				// otherwise the new rows are stored first.
				if (beans == null || beans.size() == 0) {
					getLocalData();
				} else {
					saveChatData();
				}
				break;
			case 2:
				Toast.makeText(ChatActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Reached after auto-login succeeds; MyApplication now holds a login bean, so the
				// refresh can sign its request with a real LoginID.
				SharedPreferencesUtils.saveLoginState(ChatActivity.this, true);
				refreshData();
				break;
			case 4: // 发送并返回 问题 系列号
				String series = msg.getData().getString("Series");
				changeSendState((ChatDataBean) msg.obj, 0, series);
				// A "-1" series after a successful send adds the stored hint bean (DType 4, saved
				// to the database) while isFirstChat is set.
				if ("-1".equals(series)) {
					if (isFirstChat) {
						demoMethod(
								getResources().getString(R.string.chat_mind_txt),
								4, true);
						isFirstChat = false;
					}
				}
				break;
			case 6: // 加载更多返回
				getLocalData();
				chatLoadMore.setVisibility(View.VISIBLE);
				loadDialog.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};

		// 插入到本地数据库
		private void saveChatData() {
			// Fills an empty title from the first returned bean; beans is non-empty here because
			// case 0 checks it.
			if (titleView.getText().toString() == null
					|| "".equals(titleView.getText().toString())) {
				titleView.setText(beans.get(0).getReplyName());
			}
			try {
				dbManager.insert(beans);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Redisplays from the database, so stored and new rows appear together in query order
			// rather than in server order.
			getLocalData();
		};

	};
	String dateTime = "";

	private List<String> paths = new ArrayList<String>();
	private String localPic = "";// 本地图片路径
	
	private static final String TAG = "ChatActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity);
		initViews();
	}

	/**
	 * Reads the admin and ReplyPersonID extras and wires the views and click listeners. Header
	 * views are added before setAdapter, which older ListView versions require.
	 */
	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		admin = getIntent().getBooleanExtra("admin", false);
		dbManager = new DBManager(this);
		adapter = new MessageAdapter(this);
		ReplyPersonID = getIntent().getStringExtra("ReplyPersonID");
		et_chat = (EditText) findViewById(R.id.et_chat);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_more = (Button) findViewById(R.id.btn_more);
		ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);

		btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);// 相册
		btn_picture = (ImageView) findViewById(R.id.btn_picture);// 拍照
		btn_take_picture.setOnClickListener(this);
		btn_picture.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_more.setOnClickListener(this);

		beans = new ArrayList<ChatDataBean>();
		mData = new ArrayList<ChatDataBean>();
		mListView = (ListView) findViewById(R.id.lv_record_mycollection);
		// 加载更多按钮
		mListView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.firstchat_loadmore, null));
		chatLoadMore = (TextView) findViewById(R.id.firstchat_loadmore);
		chatLoadMore.setOnClickListener(this);
		loadDialog=(ProgressBar) findViewById(R.id.chat_pd_loadmore);
		// 初次聊天模板
		if ("-1".equals(ReplyPersonID)) {
			mListView.addHeaderView(LayoutInflater.from(this).inflate(
					R.layout.firstchat_item, null));
			re_such = (RelativeLayout) findViewById(R.id.re_such);
			re_such2 = (RelativeLayout) findViewById(R.id.re_such2);
			re_such3 = (RelativeLayout) findViewById(R.id.re_such3);
			re_such.setOnClickListener(this);
			re_such2.setOnClickListener(this);
			re_such3.setOnClickListener(this);
		}

		mListView.setAdapter(adapter);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		titleView = (TextView) findViewById(R.id.title_text);
		// Title precedence: the "-1" partner first, then admin, then the ReplyPersonName extra.
		if ("-1".equals(ReplyPersonID)) {
			titleView.setText("咨询平台");
		} else if (admin) {
			titleView.setText("平台咨询");
		} else {
			titleView.setText(getIntent().getStringExtra("ReplyPersonName"));
		}

		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same back behaviour as onKeyDown.
				if (flag) {
					
					// 来自通知消息需要跳转到首页
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * 聊天发送方法
	 */
	private void onChat() {
		// Trimmed input; blank text shows a toast and sends nothing.
		final String question = et_chat.getText().toString().trim();
		if (question == null || "".equals(question) || question.length() == 0) {
			Toast.makeText(this, "说点什么吧..", Toast.LENGTH_SHORT).show();
			return;
		} else {
			localChatData(question, 1);
			// The bean object itself is captured, so the reply updates it even if getLocalData
			// replaces mData while the request is in flight.
			final ChatDataBean sent = mData.get(position);
			et_chat.setText("");
			new Thread(new Runnable() {
				@Override
				public void run() {
					doChatAction(question, sent);
				}
			}).start();
		}
	}

	/**
	 * 本地沟通记录
	 * 
	 * @param question
	 * @param state
	 *            发送状态
	 */
	private void localChatData(String question, int state) {
		// Builds an outgoing text bean (DType 0, empty Series) whose sender is "-1" for admin or
		// the stored user name otherwise. It appends the bean and scrolls to it. position becomes
		// the last adapter index, e.g. 2 when the adapter holds three items.
		ChatDataBean bean = new ChatDataBean();
		if (admin) {
			bean.setLoginID("-1");
		} else {
			bean.setLoginID(SharedPreferencesUtils.getUserName(this));
		}
		bean.setQuestion(question);
		bean.setSeries("");
		String dateTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		bean.setCreateDateTime(dateTime);
		bean.setReplyPersonID(ReplyPersonID);
		bean.setDType(0);
		bean.setSendState(state);
		bean.setPicPath1(MyApplication.getLoginBean().getImgPath());
		mData.add(bean);
		adapter.setDataChanged(mData);
		position = adapter.getCount() - 1;
		mListView.setSelection(position);

	}

	/**
	 * 改变发送状态
	 * 
	 * @param state
	 *            0 成功，其他失败
	 */
	private void changeSendState(ChatDataBean bean, int state, String series) {
		// Mutates the same object that was captured at send time. If mData was reloaded meanwhile,
		// the bean is no longer in the list (by equals) and is appended again.
		bean.setSendState(state);// 状态改变
		bean.setSeries(series);
		if (!mData.contains(bean)) {// 发送期间列表已重新加载
			mData.add(bean);
		}
		adapter.setDataChanged(mData);
		mListView.setSelection(adapter.getCount() - 1);
		try {
			// 更新本地数据
			dbManager.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地数据库沟通记录
	 */
	private void getLocalData() {
		// Replaces mData with the rows for the local ID ("-1" for admin, else the LoginID) and
		// ReplyPersonID, reversed before display. If the query throws, mData stays the fresh empty
		// list and the demo bean is shown.
		mData = new ArrayList<ChatDataBean>();
		try {
			if (admin) {
				mData = dbManager.queryChat("-1", ReplyPersonID);
			} else {
				mData = dbManager.queryChat(MyApplication.getLoginBean()
						.getLoginID(), ReplyPersonID);
			}
			Collections.reverse(mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mData == null || mData.size() == 0) {
			// 首次聊天演示
			demoMethod(
					getResources().getString(R.string.chat_first_message), 1,
					false);
		} else {
			adapter.setDataChanged(mData);
			mListView.setSelection(adapter.getCount() - 1);
			// The load-more header shows only with more than four records: five shows it, four
			// hides it.
			if (mData.size() > 4) {
				chatLoadMore.setVisibility(View.VISIBLE);
			} else {
				chatLoadMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 首次聊天演示
	 * @param Reply
	 * @param DType 0-聊天消息，1-首次模板，2-图片，4- 聊天提示，主要是用于首次聊天提示语
	 */
	private void demoMethod(String Reply, int DType, boolean noRegist) {
		// Builds a partner-side bean from the intent extras with the given text and DType, appends
		// it and scrolls. The second setReplyDateTime overwrites the first with the converted
		// form. Only noRegist beans are saved, so the first-message demo is rebuilt on each empty
		// load.
		isFirstChat = true;
		ChatDataBean bean = new ChatDataBean();
		bean.setReplyDateTime(DateUtils.getCurrentDate());
		bean.setDType(DType);
		bean.setQuType("1");
		bean.setReply(Reply);
		bean.setReplyName(getIntent().getStringExtra("ReplyPersonName"));
		bean.setReplyPersonID(getIntent().getStringExtra("ReplyPersonID"));
		bean.setImgPath(getIntent().getStringExtra("ReplyImgPath"));
		bean.setReplyDateTime(DateUtils.getStringToDate(DateUtils
				.getCurrentDate()));
		bean.setLoginID(SharedPreferencesUtils.getUserName(this));
		mData.add(bean);
		adapter.setDataChanged(mData);
		mListView.setSelection(adapter.getCount() - 1);
		if (noRegist) {
			dbManager.insert(bean);
		}
	}

	/**
	 * 发送聊天
	 * 
	 * @param question
	 */
	public void doChatAction(final String question, final ChatDataBean sent) {
		// 签名，用户名，问题
		String signString = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID()
				+ question;
		byte[] signData = signString.getBytes();
		final String macString = MD5.getMD5(signData);
		final GetPostOper oper = new GetPostOper();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		try {
			pairs.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean()
					.getLoginID()));
			pairs.add(new BasicNameValuePair("Question", question));
			pairs.add(new BasicNameValuePair("ToID", ReplyPersonID));
			if (admin) {
				pairs.add(new BasicNameValuePair("Platform", "1"));
			}
			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			final String strReturn = oper.toPost(
					Constants.weburl + "AjaxServiceForCalLife.aspx?method=uploadUserAskQuestion2",
					pairs);// 返回的一段json
			Log.i(TAG, MyApplication.getLoginBean().getLoginID()+","
					+ question+","+macString);
			// An empty reply reports failure for the captured bean; Code "0" reports success with
			// the series taken from the reply's "Mac" field; any other Code reports failure. A
			// JSON error sends no message, so the bean keeps state 1.
			if (strReturn == null || "".equals(strReturn)) {
				mHandler.sendMessage(mHandler.obtainMessage(-1, sent));
				return;
			} else {
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String Code = mainjsonObj.getString("Code");
					String Series = mainjsonObj.getString("Mac");
					if ("0".equals(Code)) {
						try {
							Message message = Message.obtain();
							message.obj = sent;
							message.getData().putString("Series", Series);
							message.what = 4;
							mHandler.sendMessage(message);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(-1, sent));
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityStarted returns a click result only when a notification click opened the
		// screen; otherwise it returns null and the else branch runs.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);// 判断是否是点击通知进入的聊天
		if (click != null) {
			flag = true;
			String jsonData = click.getCustomContent();
			if (jsonData == null || jsonData.length() == 0) {
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonData);
				// The custom content supplies "key" as the new partner and "ToID"; a ToID of "-1"
				// switches to admin mode.
				ReplyPersonID = jsonObject.getString("key");
				String toID = jsonObject.getString("ToID");
				if (toID == null && "".equals(toID)) {
					return;
				} else {
					if ("-1".equals(toID)) {
						admin = true;
					} else {
						admin = false;
					}
				}
				if (ReplyPersonID == null || "".equals(ReplyPersonID)) {
					return;
				}
				// Without a login ID, auto-login runs first and its success (case 3) triggers
				// refreshData; otherwise the refresh runs directly.
				String loginId = MyApplication.getLoginBean().getLoginID();
				if (loginId == null || "".equals(loginId)) {
					doLoginAction();
				} else {
					refreshData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// 仅首次进入时刷新数据
			if (Action == 0) {
				refreshData();
				Action++;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onActivityStarted in onResume so the push library sees the activity's
		// lifecycle.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag) {
				// 来自通知消息需要跳转到首页
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
		// The back event is still passed to super after finish().
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Reads the latest stored time on the main thread; the argument order here is partner then
		// local ID, the reverse of queryChat. pd is shown here and dismissed by whatever message
		// the fetch sends.
		if (admin) {
			dateTime = dbManager.queryTime(ReplyPersonID, "-1");
		} else {
			dateTime = dbManager.queryTime(ReplyPersonID, MyApplication.getLoginBean()
					.getLoginID());
		}

		pd.show();
		new Thread() {
			public void run() {
				doCollectionAction(dateTime);
			};
		}.start();
	}

	private void doCollectionAction(String dateTime) {
		// A missing time is sent as "0", so the server always receives a Time value.
		if (dateTime == null || "".equals(dateTime)) {
			dateTime = "0";
		}
		String method;
		// Admin mode uses the all-users endpoint; both endpoints take the same parameters.
		if (admin) {
			method = "AjaxServiceForCalLife.aspx?method=GetAllUserQuestionReply2";
		} else {
			method = "AjaxServiceForCalLife.aspx?method=GetUserQuestionReply2";
		}
		// 签名，用户名，咨询人ID
		String signString = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID()
				+ ReplyPersonID;
		byte[] signData = signString.getBytes();
		final String macString = MD5.getMD5(signData);
		final GetPostOper oper = new GetPostOper();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		try {
			pairs.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean()
					.getLoginID()));
			pairs.add(new BasicNameValuePair("Time", dateTime));
			pairs.add(new BasicNameValuePair("ReplyPersonID", ReplyPersonID));
			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			final String strReturn = oper.toPost(Constants.weburl + method, pairs);// 返回的一段json
			Log.i(TAG, MyApplication.getLoginBean().getLoginID()+","+macString+","+dateTime+","+ReplyPersonID);
			// Empty reply sends -5 and non-zero Code sends -2; both reload local data. Code "0"
			// parses JsonData's "ds" array into beans and sends 0. Parse errors send nothing.
			if (strReturn == null || "".equals(strReturn)) {
				mHandler.sendEmptyMessage(-5);
				return;
			} else {
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String jsonDataString = mainjsonObj.getString("JsonData");

					final Gson gson = new Gson();
					if ("0".equals(code)) {
						try {
							beans = new ArrayList<ChatDataBean>();
							JSONObject jsonObject = new JSONObject(
									jsonDataString);
							String js = jsonObject.getString("ds");// 聊天数据
							beans = gson.fromJson(js,
									new TypeToken<List<ChatDataBean>>() {
									}.getType());
							mHandler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					} else {
						mHandler.sendEmptyMessage(-2);
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自动登录
	 */
	private void doLoginAction() {
		// Returns early when either stored credential is empty or a login ID is already held.
		// Otherwise the login runs on a worker thread, and the no-network case sends 2.
		final String id = SharedPreferencesUtils.getUserName(this);
		final String pwd = SharedPreferencesUtils.getPassword(this);
		if ("".equals(id) || id == null || "".equals(pwd) || pwd == null) {
			return;
		}
		if (MyApplication.getLoginBean().getLoginID() != null && !"".equals(MyApplication.getLoginBean().getLoginID())) {
			return;
		}
		pd.setMessage("登录中...");
		pd.show();
		new Thread() {

			public void run() {
				boolean b = NetHelper.checkNetWorkStatus(ChatActivity.this);
				if (b) {
					doAutoLogin(id, pwd);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			};
		}.start();

	}

	/**
	 * 自动登录
	 * 
	 * @param name
	 * @param pwd
	 */
	private void doAutoLogin(final String name, final String pwd) {

		System.out.println("****************调用自动登录接口****************");

		// The Mac covers MD5Prefix, the stored user name and the password.
		String signString = Constants.MD5Prefix + name + pwd;
		byte[] signData = signString.getBytes();
		String macString = MD5.getMD5(signData);
		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mobile", name));
			pairs.add(new BasicNameValuePair("pwd", pwd));
			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String returnString = null;
			returnString = oper.toPost(Constants.weburl + "AjaxServiceForCalLife.aspx?method=login",
					pairs);
			// An empty reply sends -3. Parsing then still runs and throws, and the catch below
			// absorbs it.
			if (returnString == null || returnString.trim().equals("")) {
				mHandler.sendEmptyMessage(-3);
			} else {
				Log.i(TAG, returnString);
			}
			try {
				JSONObject mainjsonObj = new JSONObject(returnString);
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData");
				try {
					// Code "0" takes the first LoginBean and installs it only when its LoginID is
					// non-empty. Message 3 is sent either way.
					if ("0".equals(code)) {
						Gson gson = new Gson();
						List<LoginBean> beans = new ArrayList<LoginBean>();
						beans = gson.fromJson(jsonDataString,
								new TypeToken<List<LoginBean>>() {
								}.getType());
						LoginBean bean = new LoginBean();
						bean = beans.get(0);
						if (bean != null) {
							if (!(bean.getLoginID() == null)
									&& !"".equals(bean.getLoginID())) {
								MyApplication.setLoginBean(bean);
							}
						}
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(-3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();

		switch (v.getId()) {
		case R.id.btn_send:
			onChat();
			break;
		case R.id.btn_more:
			// Toggles the extra button row and keeps ChioseState in step with its visibility.
			if (ChioseState) {
				ll_btn_container.setVisibility(View.GONE);
				ChioseState = false;
			} else {
				ll_btn_container.setVisibility(View.VISIBLE);
				ChioseState = true;
			}

			break;
		case R.id.btn_take_picture:// 相册
			choosePic();
			break;
		case R.id.btn_picture:// 拍照

			takePic();
			break;
		case R.id.re_such:
			Intent intent = new Intent(this, SuchImage_Activity.class);
			intent.putExtra("image", Constants.weburl + "img/bl.jpg");
			startActivity(intent);
			break;
		case R.id.re_such2:
			Intent intent2 = new Intent(this, SuchImage_Activity.class);
			intent2.putExtra("image", Constants.weburl + "img/cyxj.png");
			startActivity(intent2);
			break;
		case R.id.re_such3:
			Intent intent3 = new Intent(this, SuchImage_Activity.class);
			intent3.putExtra("image", Constants.weburl + "img/jcbg.png");
			startActivity(intent3);
			break;
		case R.id.firstchat_loadmore:
			// Load-more hides the link, shows the spinner, waits one second, then sends 6. That
			// reloads from the database and restores the link without any server request.
			chatLoadMore.setVisibility(View.GONE);
			loadDialog.setVisibility(View.VISIBLE);
			// 模拟网络加载延时
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(6);
				};
			}).start();
			break;
		default:
			break;
		}

	}

	/**
	 * Ensures Constants.FILE_DIR exists. It names the photo after AppUtils.getStringToday() and
	 * deletes a file of that name or creates an empty one. The file Uri goes in EXTRA_OUTPUT so
	 * the camera writes there. imageName stays in a field for onActivityResult.
	 */
	public void takePic() {
		try {

			File file = new File(Constants.FILE_DIR);

			if (!file.exists()) {

				file.mkdirs();

			}

			imageName = "/" + AppUtils.getStringToday() + ".jpg";

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			File file2 = new File(Constants.FILE_DIR, imageName);// 照片文件
			if (file2.exists()) {
				file2.delete();
			} else {
				file2.createNewFile();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));

			startActivityForResult(intent, PHOTOHRAPH);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * paths is reset before the picker starts, so "num" is always "0" here; results are appended
	 * to this list on return.
	 */
	public void choosePic() {
		Intent intent = new Intent(this, MyActivity.class);
		paths = new ArrayList<String>();
		intent.putExtra("num", paths.size() + "");

		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Camera result: the saved file is loaded synchronously through ImageLoader, converted to
		// base64, shown as a pending bean and then uploaded.
		if (requestCode == PHOTOHRAPH) {

			if (resultCode == RESULT_OK) {
				String path = "";
				path = "file://" + Constants.FILE_DIR + "/" + imageName;
				Bitmap headPhoto = ImageLoader.getInstance().loadImageSync(path);
				String imageData = ImageUtils.imgToBase64(headPhoto);
				localPic = path;
				ShowLocalpic(1);
				SentPic(imageData);
			}

		} else if (resultCode == 22) {
			List<String> pathlist = new ArrayList<String>();
			pathlist = data.getStringArrayListExtra("listpath");
			for (int i = 0; i < pathlist.size(); i++) {
				String path = "file://" + pathlist.get(i);
				paths.add(path);
			}
			Bitmap headPhoto = ImageLoader.getInstance().loadImageSync(
					paths.get(0));
			String imageData = ImageUtils.imgToBase64(headPhoto);
			localPic = paths.get(0);
			ShowLocalpic(1);
			SentPic(imageData);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示从相册或拍照显示图片
	 * 
	 * @param state
	 */
	private void ShowLocalpic(int state) {

		// Builds a pending picture bean (DType 2) with the local path. The sender is "-1" for
		// admin, otherwise the LoginID (not the user name used for text).
		ChatDataBean bean = new ChatDataBean();
		if (admin) {
			bean.setLoginID("-1");
		} else {
			bean.setLoginID(MyApplication.getLoginBean().getLoginID());
		}

		bean.setDType(2);
		bean.setReplyPersonID(ReplyPersonID);
		bean.setPicPath(localPic);
		bean.setCreateDateTime(DateUtils.getStringToDate(DateUtils
				.getCurrentDate()));
		bean.setSendState(state);
		mData.add(bean);
		adapter.setDataChanged(mData);
		// Updates position so SentPic captures this bean.
		position = adapter.getCount() - 1;
		mListView.setSelection(position);

	}

	/**
	 * 发送图片
	 * 
	 * @param imageData
	 *            图片base64数据
	 */
	private void SentPic(final String imageData) {
		// The bean is captured before the thread starts. Empty image data skips the upload but
		// still collapses the button row.
		final ChatDataBean sent = mData.get(position);
		if (imageData != null && !"".equals(imageData)) {

			new Thread() {
				public void run() {
					AskQuectionPic(imageData, sent);
				};
			}.start();
		}
		ll_btn_container.setVisibility(View.GONE);
		ChioseState = false;

	}

	/**
	 * 添加图片反馈
	 * 
	 * @param pic
	 *            base64数据
	 */
	private void AskQuectionPic(final String pic, final ChatDataBean sent) {
		// 签名，用户名
		String signString = Constants.MD5Prefix + MyApplication.getLoginBean().getLoginID();
		byte[] signData = signString.getBytes();
		String macString = MD5.getMD5(signData);
		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("ToID", ReplyPersonID));
			pairs.add(new BasicNameValuePair("ImgData", pic));
			pairs.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean()
					.getLoginID()));
			if (admin) {
				pairs.add(new BasicNameValuePair("Platform", "1"));
			}

			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String returnString = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadUserAskQuestionPic2", pairs);
			// An empty reply sends -3 (error toast) rather than -1, so the bean keeps state 1.
			// Otherwise the Code and "Mac" handling matches doChatAction.
			if (returnString == null || returnString.trim().equals("")) {
				mHandler.sendEmptyMessage(-3);
			} else {
				Log.i(TAG, returnString);
			}
			try {
				JSONObject mainjsonObj = new JSONObject(returnString);
				String Code = mainjsonObj.getString("Code");
				String Series = mainjsonObj.getString("Mac");
				if ("0".equals(Code)) {
					try {
						Message message = Message.obtain();
						message.obj = sent;
						message.getData().putString("Series", Series);
						message.what = 4;
						mHandler.sendMessage(message);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(-1, sent));
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On each ACTION_DOWN, a focused EditText loses the soft keyboard when the touch falls outside
	 * it; the event is still dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds come from getLocationInWindow and the comparisons are strict. For an EditText at (0,
	 * 1000), 600 wide and 100 high, a touch at (300, 1050) keeps the keyboard and (300, 900) hides
	 * it. Edge pixels count as outside, and a focused view that is not an EditText returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null token is ignored; HIDE_NOT_ALWAYS leaves a keyboard that was forced open by the user
	 * showing.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
