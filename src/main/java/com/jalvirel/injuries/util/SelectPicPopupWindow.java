/*
 * Bottom share sheet that inflates share_mult, wires five share buttons and a cancel button to
 * onClick, and sends the summary, title, targetUrl and imageUrl from the given Bundle to a WeChat
 * chat or timeline, QQ, Qzone or the SMS app. onClick dismisses the sheet first and then picks the
 * target by view id. For WeChat shares with a remote image, a new thread fetches the thumbnail
 * into the shared field bit and signals handlerSelPicPopup, where what 0 means chat and 1 means
 * timeline. Local images are decoded and sent at once. The Bundle is kept by reference and read on
 * every click.
 */
package com.jalvirel.injuries.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 自定义弹出窗口
 */
public class SelectPicPopupWindow extends PopupWindow implements OnClickListener {
	private Activity activity;
	private View mMenuView;
	private Button btn_cancel;
	private ImageButton btn_share_wechat, btn_share_qq, btn_share_msg,
			btn_share_qzone, btn_share_wechatmonents;

	/**
	 * The caller's Bundle, not a copy; the Qzone branch changes its imageUrl entry in place.
	 */
	private final Bundle params;
	private IWXAPI api;
	/**
	 * Carries the thumbnail from the download thread to the handler; when it is null, the handler
	 * sends the request without thumbnailData.
	 */
	private Bitmap bit = null;
	/**
	 * Static, so each new window replaces the instance that doShareToQQ and doShareToQzone of
	 * every window use.
	 */
	public static Tencent mTencent;// 腾讯QQ

	/**
	 * Created when the window is constructed, so it handles messages on that thread's looper
	 * rather than on the download thread.
	 */
	private Handler handlerSelPicPopup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				params.getString("imageUrl");
				String titlefr=params.getString("summary");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = params.getString("targetUrl");
				WXMediaMessage msgwx = new WXMediaMessage(webpage);
				msgwx.title = params.getString("title");
				msgwx.description =  titlefr;
				if (bit != null) {
					msgwx.thumbData = Util.bmpToByteArray(bit, true);
					// Case 0 clears bit after turning it into bytes.
					bit = null;
				}

				SendMessageToWX.Req req2 = new SendMessageToWX.Req();
				req2.transaction = buildTransaction("webpage");
				req2.message = msgwx;
				// The same request shape as case 0, but the scene is the timeline.
				req2.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req2);
				break;
			case 1:
				String title = params.getString("summary");
				WXWebpageObject webpage2 = new WXWebpageObject();
				webpage2.webpageUrl = params.getString("targetUrl");
				WXMediaMessage msg3 = new WXMediaMessage(webpage2);
				msg3.title = params.getString("title");
				msg3.description = title;
				if (bit != null) {
					msg3.thumbData = Util.bmpToByteArray(bit, true);
				}
				SendMessageToWX.Req req3 = new SendMessageToWX.Req();
				req3.transaction = buildTransaction("webpage");
				req3.message = msg3;
				req3.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req3);
				break;
			}
		}

	};

	
	/**
	 * Creates the QQ and WeChat clients and registers the WeChat app id before any button can call
	 * sendReq.
	 */
	public SelectPicPopupWindow(Activity context, Bundle par) {

		super(context);
		params = par;
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_mult, null);
		// 创建腾讯QQ实例
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, activity);
	
		// 微信是通过createWXAPI 这个api来获得WXAPI的对象
		api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, false);
		// 把appId注册到微信中去
		api.registerApp(Constants.WX_APP_ID);
		// 设置按钮监听
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_share_cancel);
		btn_share_qq = (ImageButton) mMenuView.findViewById(R.id.btn_share_qq);
		btn_share_wechat = (ImageButton) mMenuView
				.findViewById(R.id.btn_share_wechat);
		btn_share_msg = (ImageButton) mMenuView
				.findViewById(R.id.btn_share_msg);
		btn_share_qzone = (ImageButton) mMenuView
				.findViewById(R.id.btn_share_qzone);
		btn_share_wechatmonents = (ImageButton) mMenuView
				.findViewById(R.id.btn_share_wechatmonents);

		btn_cancel.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		btn_share_wechat.setOnClickListener(this);
		btn_share_msg.setOnClickListener(this);
		btn_share_qzone.setOnClickListener(this);
		btn_share_wechatmonents.setOnClickListener(this);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);

		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout inside the content view marks where the visible sheet
				// starts.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a finger lifted above the sheet dismisses it, and only on ACTION_UP;
					// touches inside the sheet do nothing here.
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so every touch on the root view is consumed.
				return true;
			}
		});

	}

	// 实现onClick方法
	public void onClick(View v) {
		// Dismisses before dispatching, so the sheet closes whichever button was pressed,
		// including cancel, which has no case of its own.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_share_qq:
			doShareToQQ(params);
			break;
		case R.id.btn_share_wechat:
			final String title = params.getString("summary");
			// params must hold targetUrl because equals is called on it. An empty URL sends a
			// plain text message with the title as its text and the summary as its description.
			if (params.getString("targetUrl").equals("")) {
				//分享摘要方式
				WXTextObject textObj=new WXTextObject();
				textObj.text=params.getString("title");
				
				WXMediaMessage msg=new WXMediaMessage();
				msg.mediaObject=textObj;
				msg.description=title;
				
				SendMessageToWX.Req req=new SendMessageToWX.Req();
				req.transaction=buildTransaction("text");
				req.message=msg;
				req.scene=SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} else {
				final String imgurl = params.getString("imageUrl");
				// The scheme prefix decides between a network fetch off the main thread and
				// decoding a local file path directly.
				if (imgurl.startsWith("http://") || imgurl.startsWith("https://")) {
					new Thread() {
						public void run() {
							// Runs on the new thread; the handler message 0 later builds the chat
							// request using this bitmap.
							bit = Util.getBitmapByUrl(imgurl);
							handlerSelPicPopup.sendEmptyMessage(0);
						}
					}.start();
				} else {
					// Decoded synchronously on the clicking thread, then sent to the chat scene
					// without going through the handler.
					bit = BitmapFactory.decodeFile(imgurl);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = params.getString("targetUrl");
					WXMediaMessage msgwx = new WXMediaMessage(webpage);
					msgwx.title = params.getString("title");
					msgwx.description = title;
					msgwx.thumbData = Util.bmpToByteArray(bit, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msgwx;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
			}
			break;
		case R.id.btn_share_msg:
			String desc = params.getString("summary");
			if (!params.getString("targetUrl").equals("")) {
				// For example, summary "A" with targetUrl "u" becomes "A，查看详细信息：u"; with an empty
				// URL only the summary is sent.
				desc += "，查看详细信息：" + params.getString("targetUrl");
			}
			sendSMS(desc);
			break;
		case R.id.btn_share_qzone:
			String imgurl = params.getString("imageUrl");
			// Replaces the single imageUrl string with a one-element string list under the same
			// key before the bundle goes to shareToQzone.
			params.remove("imageUrl");
			ArrayList<String> imgs = new ArrayList<String>();
			imgs.add(imgurl);
			params.putStringArrayList("imageUrl", imgs);
			doShareToQzone(params);
			break;
		case R.id.btn_share_wechatmonents:
			final String title2 = params.getString("summary");
			if (params.getString("targetUrl").equals("")) {
				//分享摘要方式
				WXTextObject textObj=new WXTextObject();
				textObj.text=params.getString("title");
				WXMediaMessage msg=new WXMediaMessage();
				msg.mediaObject=textObj;
				msg.description=title2;
				
				SendMessageToWX.Req req=new SendMessageToWX.Req();
				req.transaction=buildTransaction("text");
				req.message=msg;
				req.scene=SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
				
				
			} else {
				final String imgurl2 = params.getString("imageUrl");
				// Mirrors the chat branch, but the handler message 1 and the inline path both
				// target the timeline scene.
				if (imgurl2.startsWith("http://") || imgurl2.startsWith("https://")) {
					new Thread() {
						public void run() {
							bit = Util.getBitmapByUrl(imgurl2);
							handlerSelPicPopup.sendEmptyMessage(1);
						}
					}.start();
				} else {
					bit = BitmapFactory.decodeFile(imgurl2);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = params.getString("targetUrl");
					WXMediaMessage msgwx = new WXMediaMessage(webpage);
					msgwx.title = params.getString("title");
					msgwx.description = title2;
					msgwx.thumbData = Util.bmpToByteArray(bit, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msgwx;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				}
			}
			break;
		default:
			break;
		}

	}
 
	/** QLISTENER */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	/** QQ分享 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(activity, params, qqShareListener);
				}
			}
		});
	}

	/** QQ空间分享 */
	private void doShareToQzone(final Bundle params) {
		// QQ空间分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {

				if (null != mTencent) {
					mTencent.shareToQzone(activity, params, qqShareListener);

				}
			}
		});
	}

	/** 系统短信 */
	private void sendSMS(String smsBody) {
		/** 调用系统短信界面 */
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(sendIntent);
	}

	/** 系统邮件 */
	@SuppressWarnings("unused")
	private void sendMail(String title, String body) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, body);
		email.putExtra(android.content.Intent.EXTRA_TEXT, title);
		activity.startActivity(Intent.createChooser(email, "请选择邮件发送内容"));
	}


	/**
	 * Builds an id from the type plus the current millisecond count, for example "webpage"
	 * followed by those digits; a null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
