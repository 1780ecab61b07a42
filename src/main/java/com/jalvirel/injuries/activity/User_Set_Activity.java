/*
 * Drives a settings screen that shows the app's cache size, clears the image loader caches,
 * toggles push registration, opens the advice and about screens and runs an update check. onCreate
 * builds a shared spinner dialog, then initView wires the clicks, restores the push switch from
 * preferences and asks the package manager for size stats. Those stats come back through an
 * observer, are posted to mHandler and are formatted into tv_cache. The update flow runs from
 * doUpdateCheck through UpdateManager into appUpdateCb, and all of them share pd, which the
 * callbacks either dismiss or replace with a download progress dialog.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.UpdateManager;
import com.jalvirel.injuries.util.SharedPreferencesUtils;
import com.jalvirel.injuries.view.DialogHelper;
import com.jalvirel.injuries.view.slipbutton.OnChangedListener;
import com.jalvirel.injuries.view.slipbutton.SlipButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Method;

public class User_Set_Activity extends Activity implements View.OnClickListener,
		OnChangedListener {
	private SlipButton mSlipButton;
	private RelativeLayout reuser_clean, reuser_advices, reuser_aboutUs,
			reuser_upgrade;
	private TextView titleView, tv_cache;
	private ImageView leftImg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences sp;
	private UpdateManager updateMan;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserinfo);
		sp = getSharedPreferences("", MODE_PRIVATE);
		// The loader is initialised here so that the clear-cache click always acts on a configured
		// instance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// This single spinner is shown by doUpdateCheck and dismissed by the update callbacks or
		// by mHandler.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		pd.setCancelable(true);

		initView();
	}

	private void initView() {
		mSlipButton = (SlipButton) findViewById(R.id.on);
		mSlipButton.SetOnChangedListener(this);
		reuser_clean = (RelativeLayout) findViewById(R.id.re_user_clean);
		reuser_advices = (RelativeLayout) findViewById(R.id.re_user_advices);
		reuser_aboutUs = (RelativeLayout) findViewById(R.id.re_user_aboutUs);
		reuser_upgrade = (RelativeLayout) findViewById(R.id.re_user_upgrade);
		titleView = (TextView) findViewById(R.id.title_text);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		leftImg = (ImageView) findViewById(R.id.title_leftback);
		titleView.setVisibility(View.VISIBLE);
		leftImg.setVisibility(View.VISIBLE);
		titleView.setText("设置");
		leftImg.setOnClickListener(this);
		// A missing key returns the empty default, which matches neither stored value, so the
		// switch keeps its layout state.
		String XGPush = sp.getString("XGPush", "");
		if (XGPush != null) {
			if (XGPush.equals("opened")) {
				mSlipButton.setChecked(true);
			} else if (XGPush.equals("closed")) {
				mSlipButton.setChecked(false);
			}
		} else {
			mSlipButton.setChecked(true);
		}
		reuser_clean.setOnClickListener(this);
		reuser_advices.setOnClickListener(this);
		reuser_aboutUs.setOnClickListener(this);
		reuser_upgrade.setOnClickListener(this);

		// The size lookup is asynchronous; tv_cache is only filled in later, when mHandler
		// receives the stats.
		getpkginfo("com.jalvirel.injuries");

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;

		case R.id.re_user_clean:
			// The label is set straight to zero rather than re-querying the package manager for
			// fresh stats.
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();

			Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
			tv_cache.setText("缓存大小：" + "0B");
			break;
		case R.id.re_user_advices:
			intent.setClass(User_Set_Activity.this, GiveAdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.re_user_aboutUs:
			intent.setClass(User_Set_Activity.this, AboutUs_Activity.class);
			startActivity(intent);
			break;
		case R.id.re_user_upgrade:

			doUpdateCheck();

			break;

		default:
			break;
		}
	}

	@Override
	public void OnChanged(boolean CheckState) {
		Context context = getApplicationContext();
		if (CheckState) {
			XGPushManager.registerPush(context, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					SharedPreferencesUtils.savePushState(
							User_Set_Activity.this, "opened");
					Log.i("TPush", "注册成功，设备token为：" + data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					SharedPreferencesUtils.savePushState(
							User_Set_Activity.this, "opened");
					Log.i("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					Log.i("TPush", "注册失败，设置状态为开启状态，等待继续开启");
				}
			});

		} else {

			XGPushManager.unregisterPush(context, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int errCode) {
					SharedPreferencesUtils.savePushState(
							User_Set_Activity.this, "closed");
					Log.i("TPush", "反注册成功，信鸽推送关闭");
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					SharedPreferencesUtils.savePushState(
							User_Set_Activity.this, "closed");
					Log.i("TPush", "反注册失败，信鸽推送设置关闭，等待下次继续尝试");
				}
			});

		}
	}

	/**
	 * The callbacks read updateMan, which doUpdateCheck assigns before any check starts.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			if (pd != null && pd.isShowing()) {
				pd.setProgress(progress);
			}
		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// The dialog is dismissed before install or retry; a retry calls downloadPackage on
			// the same manager without showing a new progress dialog.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (sucess) {
				updateMan.update();
			} else {
				DialogHelper.Confirm(User_Set_Activity.this, "错误", "下载更新失败，是否重试？",
						"重试", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateMan.downloadPackage();
							}
						}, "以后再说", null);
			}
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo, String remark) {
			// In both branches the spinner from doUpdateCheck is dismissed; accepting the update
			// replaces pd with a horizontal dialog that downloadProgressChanged then updates.
			if (hasUpdate) {
				pd.dismiss();
				// 提示更新
				DialogHelper.Confirm(User_Set_Activity.this, "发现新版本",
						"最新版本：" + updateInfo + "\n\n更新内容：\n" + remark,
						"立即更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 新建一个弹窗显示下载进度
								pd = new ProgressDialog(User_Set_Activity.this);
								pd.setMessage("正在下载更新...");
								pd.setIndeterminate(false);
								pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								// With a maximum of 100, the progress values passed to
								// downloadProgressChanged are read on a 0 to 100 scale.
								pd.setMax(100);
								pd.setProgress(0);
								pd.show();
								// 开始下载
								updateMan.downloadPackage();
							}
						}, "以后再说", null);
			} else {
				pd.dismiss();
			}
		}
	};

	// 升级检查
	private void doUpdateCheck() {
		// The spinner stays up until checkUpdateCompleted dismisses it.
		pd.show();
		// A new manager is created on each click, and the field must be set before checkUpdate so
		// the callbacks reach this instance.
		updateMan = new UpdateManager(this, appUpdateCb);
		updateMan.checkUpdate();
	}

	public void getpkginfo(String pkg) {
		PackageManager pm = getPackageManager();

		try {
			// getPackageSizeInfo is not in the public PackageManager API, so it is looked up by
			// reflection; any failure is only printed, which leaves the cache label empty.
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });
			getPackageSizeInfo.invoke(pm, new Object[] { pkg,
					new PkgSizeObserver() });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This Bundle key links the observer, which writes the stats, to mHandler, which reads them.
	 */
	private static final String ATTR_PACKAGE_STATS = "PackageStats";

	/**
	 * The stats callback does not run on the UI thread, so it only packs the stats into message 1
	 * and lets mHandler touch the views.
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * This Handler is created with the activity, so it is bound to the main thread's looper and
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message except 6 dismisses the shared dialog, including the size message.
			if (msg.what != 6)
				pd.dismiss();
			switch (msg.what) {
			case 1:
				String infoString = "";
				PackageStats newPs = msg.getData().getParcelable(
						ATTR_PACKAGE_STATS);
				// If the stats are null, the label is cleared to an empty string.
				if (newPs != null) {
					infoString += "缓存大小: " + formatFileSize(newPs.cacheSize);
				}
				tv_cache.setText(infoString);
				break;
			}
		}
	};

	/**
	 * The value is divided by the largest fitting unit, and its text is padded with "000" and cut
	 * two characters after the dot. For example, 1536 gives "1.5", the dot is at index 1, "1.5000"
	 * is cut to "1.50", and the result is "1.50KB". Sizes below 1024, including 0, come back as
	 * whole bytes such as "0B".
	 */
	private static String formatFileSize(long size) {
		int sub_string;
		String result = null;
		if (size >= 1024 * 1024 * 1024) {
			sub_string = String.valueOf(size / (1024f * 1024f * 1024f))
					.indexOf(".");
			result = ((size / (1024f * 1024f * 1024f) + "000").substring(0,
					sub_string + 3) + "GB");
		} else if (size >= 1024 * 1024) {
			sub_string = String.valueOf(size / (1024f * 1024f)).indexOf(".");
			result = ((size / (1024f * 1024f) + "000").substring(0,
					sub_string + 3) + "MB");
		} else if (size >= 1024) {
			sub_string = String.valueOf(size / (1024f)).indexOf(".");
			result = ((size / (1024f) + "000").substring(0, sub_string + 3) + "KB");
		} else if (size < 1024) {
			result = Long.toString(size) + "B";
		}
		return result;
	}
}
