/*
 * Renders a chat conversation as list rows, picking one of five layouts from each ChatDataBean's
 * DType: sent text, received text, sent picture, received picture and a reminder line. getView
 * inflates a row and caches its child views in a ViewHolder only when no recycled row is given,
 * then fills the row from the entry at that position. Sent rows also show a sending, delivered or
 * failed state. Tapping the failed-state icon opens a dialog that either deletes the entry through
 * DBManager or marks it as sending again and passes it back to the owning ChatActivity through
 * doChatAction. The field mPosition is shared by the click listeners, the dialog callback and
 * sendAgain, so it always holds the row tapped last.
 */
package com.jalvirel.injuries.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.AboutUs_Activity;
import com.jalvirel.injuries.activity.ChatActivity;
import com.jalvirel.injuries.activity.ImageDetails_Activity;
import com.jalvirel.injuries.activity.ReplyPersonDetails_Activity;
import com.jalvirel.injuries.bean.ChatDataBean;
import com.jalvirel.injuries.db.DBManager;
import com.jalvirel.injuries.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * DType values that select the row layout; they run from 0 to 4, which matches the count of 5
	 * that getViewTypeCount reports to the ListView.
	 */
	private static final int SEND_MESSAGE = 0;
	private static final int RECEIVED_MESSAGE = 1;
	private static final int SEND_IMAGE = 2;
	private static final int RECEIVED_IMAGE = 3;
	private static final int CHAT_REMIND = 4;
	/**
	 * Kept as a ChatActivity rather than a plain Context because sendAgain calls its doChatAction
	 * and writes its position field.
	 */
	private ChatActivity mContext;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ChatDataBean> mData;
	private LayoutInflater inflater;
	private DBManager dbManager;

	public MessageAdapter(ChatActivity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Starts empty, so getCount returns 0 until setDataChanged supplies a list.
		mData = new ArrayList<ChatDataBean>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pisition) {
		// Returns the index itself, not the ChatDataBean, so callers must read the entry from the
		// list they passed in.
		return pisition;
	}

	@Override
	public long getItemId(int pisition) {
		return pisition;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView only hands getView a recycled row of the same type, which is why the recycled
		// tag can be cast to a holder that was filled for this DType.
		return mData.get(position).getDType();
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Any DType outside the five constants falls to default and returns null.
	 */
	private View createViewByDType(int DType) {
		View view = null;
		switch (DType) {
		case SEND_MESSAGE:
			view = inflater.inflate(R.layout.row_sent_message, null);
			break;
		case RECEIVED_MESSAGE:
			view = inflater.inflate(R.layout.row_received_message, null);
			break;
		case SEND_IMAGE:
			view = inflater.inflate(R.layout.row_sent_picture, null);
			break;
		case RECEIVED_IMAGE:
			view = inflater.inflate(R.layout.row_received_picture, null);
			break;
		case CHAT_REMIND:
			view = inflater.inflate(R.layout.row_chat_no_regist, null);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Which fields are set depends on the DType the row was created for; the rest stay null and
	 * are only read by cases of that same type.
	 */
	public class ViewHolder {
		private TextView timestamp, userId, tv_chatcontent, tv_delivered;
		private ImageView iv_userhead, iv_sendPicture, pd_error;
		private ProgressBar pd_state;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int DType = getItemViewType(position);
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByDType(DType);

			if (DType == SEND_MESSAGE) {
				holder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.pd_state = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.pd_error = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.pd_error.setTag(position);
				holder.tv_delivered = (TextView) convertView
						.findViewById(R.id.tv_delivered);
				convertView.setTag(holder);
			} else if (DType == RECEIVED_MESSAGE) {
				holder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				holder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.iv_userhead.setTag(position);
				convertView.setTag(holder);
			} else if (DType == SEND_IMAGE) {
				holder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.iv_sendPicture = (ImageView) convertView
						.findViewById(R.id.iv_sendPicture);
				holder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.pd_state = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.pd_error = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.pd_error.setTag(position);
				holder.tv_delivered = (TextView) convertView
						.findViewById(R.id.tv_ack);
				convertView.setTag(holder);
			} else if (DType == RECEIVED_IMAGE) {
				holder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				holder.iv_sendPicture = (ImageView) convertView
						.findViewById(R.id.iv_sendPicture);
				holder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.iv_userhead.setTag(position);
				convertView.setTag(holder);
			} else if (DType == CHAT_REMIND) {
				holder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.chat_remind);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception thrown while binding is printed, and the row is returned with whatever was
		// set before it.
		try {
			switch (DType) {
			case SEND_MESSAGE:
				holder.timestamp.setText(DateUtils.getDetailTime(mData.get(
						position).getCreateDateTime()));
				holder.tv_chatcontent.setText(mData.get(position).getQuestion());
				// Sent rows show the logged-in user's avatar, built by putting Constants.weburl in
				// front of the login bean's image path.
				imageLoader.displayImage(Constants.weburl
						+ MyApplication.getLoginBean().getImgPath(),
						holder.iv_userhead, MyApplication.options);
				sendMessageState(holder, mData.get(position).getSendState());
				// Retagged on every bind because a recycled row may have been created for another
				// position; errorClick reads this tag to find its entry.
				holder.pd_error.setTag(position);
				holder.pd_error.setOnClickListener(errorClick);
				break;
			case SEND_IMAGE:
				holder.timestamp.setText(DateUtils.getDetailTime(mData.get(
						position).getCreateDateTime()));
				// The sent picture path goes to the loader as it is, without the weburl prefix
				// that received pictures get.
				imageLoader.displayImage(mData.get(position).getPicPath(),
						holder.iv_sendPicture);
				imageLoader.displayImage(Constants.weburl
						+ MyApplication.getLoginBean().getImgPath(),
						holder.iv_userhead, MyApplication.options);
				sendMessageState(holder, mData.get(position).getSendState());
				holder.pd_error.setTag(position);
				holder.pd_error.setOnClickListener(errorClick);
				// A new listener is set on every bind and captures this bind's position, so a
				// recycled row opens the picture of its current entry.
				holder.iv_sendPicture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ImageDetails_Activity.class);
						intent.putExtra("images",
								mData.get(position).getPicPath());
						mContext.startActivity(intent);
					}
				});
				break;
			case RECEIVED_MESSAGE:
				// Received rows are timed by the reply time rather than the creation time used for
				// sent rows.
				holder.timestamp.setText(DateUtils.getDetailTime(mData.get(
						position).getReplyDateTime()));
				holder.userId.setText(mData.get(position).getReplyName());
				holder.tv_chatcontent.setText(mData.get(position).getReply());
				// Only entries whose QuType is "1" load the replier's avatar from the server;
				// every other entry shows the app icon.
				if ("1".equals(mData.get(position).getQuType())) {
					imageLoader.displayImage(Constants.weburl
							+ mData.get(position).getImgPath(),
							holder.iv_userhead, MyApplication.options);
				} else {
					holder.iv_userhead.setImageResource(R.drawable.ic_launcher);
				}
				holder.iv_userhead.setTag(position);
				holder.iv_userhead.setOnClickListener(personOnClick);
				break;
			case RECEIVED_IMAGE:
				holder.timestamp.setText(DateUtils.getDetailTime(mData.get(
						position).getReplyDateTime()));
				holder.userId.setText(mData.get(position).getReplyName());
				imageLoader.displayImage(Constants.weburl
						+ mData.get(position).getPicPath(),
						holder.iv_sendPicture, MyApplication.options);
				imageLoader.displayImage(Constants.weburl
						+ mData.get(position).getImgPath(),
						holder.iv_userhead, MyApplication.options);
				holder.iv_userhead.setTag(position);
				holder.iv_userhead.setOnClickListener(personOnClick);
				holder.iv_sendPicture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ImageDetails_Activity.class);
						intent.putExtra("images",
								mData.get(position).getPicPath());
						// Only received pictures pass the extra flag "1" to the picture detail
						// screen.
						intent.putExtra("flag", "1");
						mContext.startActivity(intent);
					}
				});
				break;
			case CHAT_REMIND:
				holder.tv_chatcontent.setText(mData.get(position).getReply());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 跳转到人员详情页面
	 */
	private OnClickListener personOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row position set during binding. A ReplyPersonID of "-1" opens the
			// about screen; any other id opens the replier's detail screen with that id and name.
			mPosition = (Integer) v.getTag();
			Intent intent = new Intent();
			if ("-1".equals(mData.get(mPosition).getReplyPersonID())) {
				// 跳转到关于我们页面
				intent.setClass(mContext, AboutUs_Activity.class);
				mContext.startActivity(intent);
			} else {
				// 跳转到人员详情页面
				intent = new Intent(mContext, ReplyPersonDetails_Activity.class);
				intent.putExtra("FromId", mData.get(mPosition).getReplyPersonID());
				intent.putExtra("FromName", mData.get(mPosition).getReplyName());
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * 设置发送信息的状态
	 */
	private void sendMessageState(ViewHolder holder, int state) {
		// State 1 shows the progress spinner, 0 the delivered label and -1 the failure icon. Any
		// other value leaves the three views as they were, which on a recycled row means the
		// previous entry's state.
		switch (state) {
		case 1:
			holder.pd_state.setVisibility(View.VISIBLE);
			holder.pd_error.setVisibility(View.GONE);
			holder.tv_delivered.setVisibility(View.GONE);
			break;
		case 0:
			holder.pd_state.setVisibility(View.GONE);
			holder.pd_error.setVisibility(View.GONE);
			holder.tv_delivered.setVisibility(View.VISIBLE);
			break;
		case -1:
			holder.pd_state.setVisibility(View.GONE);
			holder.pd_error.setVisibility(View.VISIBLE);
			holder.tv_delivered.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Written by personOnClick and errorClick and read later by the dialog callback and sendAgain,
	 * so the dialog acts on whichever row was tapped last.
	 */
	private int mPosition = 0;
	private OnClickListener errorClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPosition = (Integer) v.getTag();
			// When the tapped entry's ReplyPersonID is "-1", the dialog acts on the entry one row
			// above instead; for example, a tap at 5 targets 4.
			if ("-1".equals(mData.get(mPosition).getReplyPersonID())) {
				mPosition = mPosition - 1;
			}
			// Item 0 deletes the entry and item 1 resends it; the negative button only closes the
			// dialog.
			new AlertDialog.Builder(mContext)
					.setTitle("请选择")
					.setItems(new String[] { "删除", "重新发送" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0: // 删除
										DeleteData(mData.get(mPosition),
												mPosition);
										break;
									case 1: // 重新发送
										sendAgain();
										break;
									default:
										break;
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	};

	/**
	 * 删除失败的数据
	 */
	private void DeleteData(ChatDataBean Data, int position) {
		// A new DBManager is made on each delete and kept in the field; the row is matched by the
		// login id and the entry id.
		dbManager = new DBManager(mContext);
		boolean flag = dbManager.DeleteBean(MyApplication.getLoginBean()
				.getLoginID(), String.valueOf(Data.getId()));
		Log.i("chatActivity", flag ? "数据已经删除成功" : "删除失败*********");
		// The entry is removed and the list redrawn whether or not the database delete succeeded;
		// the result is only logged. Since setDataChanged keeps the caller's list itself, the
		// caller's list shrinks too.
		mData.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 重新发送当前数据
	 */
	private void sendAgain() {
		// The entry is marked as sending and the list redrawn before doChatAction, so the spinner
		// shows at once; afterwards the activity's position field is set to the same index.
		mData.get(mPosition).setSendState(1);
		notifyDataSetChanged();
		mContext.doChatAction(mData.get(mPosition).getQuestion(), mData.get(mPosition));
		mContext.position = mPosition;
	}

	public void setDataChanged(List<ChatDataBean> Data) {
		// Keeps the given list by reference rather than copying it, so later edits by either side
		// are seen by both.
		mData = Data;
		notifyDataSetChanged();
	}
}
