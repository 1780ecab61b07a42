/*
 * Checks the server for a newer version, downloads the package file to Constants.FILE_DIR and
 * opens it with the system installer. checkUpdate and downloadPackage each run on a new background
 * thread and report through the callback posted to the main looper. checkUpdate stores the package
 * address that downloadPackage later reads, so it must finish with an update before the download
 * is started. update opens the same file name that the download wrote.
 */
package com.jalvirel.injuries.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for a newer version, downloads the package and starts its installation.
 * Every callback runs on the UI thread.
 */
public class UpdateManager {
	private static final String APK_NAME = "injuries.apk";

	private final Context context;
	private final UpdateCallback callback;
	/**
	 * Bound to the main looper, so the callbacks run on the UI thread whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by the check thread and read by the download thread, hence volatile. It stays ""
	 * until a check finds an update.
	 */
	private volatile String apkUrl = "";

	public interface UpdateCallback {
		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean success, CharSequence errorMsg);

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence newVersionName, String remark);
	}

	public UpdateManager(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean hasUpdate = false;
				String versionName = "";
				String remark = "";
				try {
					int versionCode = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					// The timestamp is sent as t and is also part of the signature over prefix +
					// "getVersion" + t.
					String t = DateUtils.getCurrentTime();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
					params.add(new BasicNameValuePair("VersionCode", String.valueOf(versionCode)));
					params.add(new BasicNameValuePair("t", t));
					params.add(new BasicNameValuePair("Mac",
							MD5.getMD5((Constants.MD5Prefix + "getVersion" + t).getBytes())));
					String reply = new GetPostOper().toPost(
							Constants.weburl + "AjaxServiceForCalLife.aspx?method=getVersion", params);
					// An empty or non-JSON reply throws here and is reported as no update.
					JSONObject obj = new JSONObject(reply);
					// An update is reported only when Code is "0" and HasUpdate inside JsonData is
					// "1". Every other reply keeps hasUpdate false.
					if ("0".equals(obj.optString("Code"))) {
						JSONObject data = new JSONObject(obj.getString("JsonData"));
						if ("1".equals(data.optString("HasUpdate"))) {
							hasUpdate = true;
							versionName = data.optString("VersionName");
							remark = data.optString("Remark");
							apkUrl = data.optString("Url");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasUpdate = false;
					versionName = "";
					remark = "";
				}
				// Final copies, because the posted runnable can only capture final locals.
				final boolean fHas = hasUpdate;
				final String fName = versionName;
				final String fRemark = remark;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.checkUpdateCompleted(fHas, fName, fRemark);
					}
				});
			}
		}).start();
	}

	public void downloadPackage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String url = apkUrl.startsWith("http://") || apkUrl.startsWith("https://")
							? apkUrl : Constants.weburl + apkUrl;
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 15 seconds to connect and 30 seconds between reads before the
					// download fails.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					// Any status other than 200 becomes a failure with a message such as "HTTP
					// 404".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new Exception("HTTP " + conn.getResponseCode());
					// This is -1 when the server sends no length. Progress then stays 0 until the
					// end.
					int total = conn.getContentLength();
					File dir = new File(Constants.FILE_DIR);
					dir.mkdirs();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(dir, APK_NAME));
					byte[] buf = new byte[8192];
					int n, done = 0, last = -1;
					try {
						while ((n = is.read(buf)) != -1) {
							fos.write(buf, 0, n);
							done += n;
							// The long multiply avoids int overflow on large files. For example,
							// 4,096,000 of 8,192,000 bytes gives 50.
							int p = total > 0 ? (int) (done * 100L / total) : 0;
							// Progress is posted only when the percentage changes, not once for
							// each 8 KB chunk.
							if (p != last) {
								last = p;
								postProgress(p);
							}
						}
					} finally {
						fos.close();
						is.close();
					}
					// Makes sure the callback sees 100 once, for example when the length was
					// unknown and only 0 was reported.
					if (last != 100)
						postProgress(100);
					postCompleted(true, "");
				} catch (Exception e) {
					e.printStackTrace();
					// String.valueOf turns a null message into "null".
					postCompleted(false, String.valueOf(e.getMessage()));
				} finally {
					// The connection is released on success and on failure.
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	/** Opens the downloaded package with the system installer. */
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Constants.FILE_DIR, APK_NAME)),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void postProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread through the main-looper handler.
				callback.downloadProgressChanged(progress);
			}
		});
	}

	private void postCompleted(final boolean success, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread; msg is "" on success.
				callback.downloadCompleted(success, msg);
			}
		});
	}
}
