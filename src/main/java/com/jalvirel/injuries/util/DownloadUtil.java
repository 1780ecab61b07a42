/*
 * One lazily created instance is shared by all callers, and it reads its listener once, when
 * downLoadFile is called. A listener must therefore be set before each download it should hear. A
 * new thread streams the reply into saveDir/fileName, creating saveDir if needed. The outcome is
 * posted through a main-looper Handler, so the callback runs on the UI thread.
 */
package com.jalvirel.injuries.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a worker thread and reports on the main thread: code 1 with the local
 * path, or -1 with the error text.
 */
public class DownloadUtil {
	private static DownloadUtil instance;
	private OnDownloadProcessListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnDownloadProcessListener {
		void onDownloadDone(int responseCode, String message);
	}

	public static synchronized DownloadUtil getInstance() {
		if (instance == null)
			instance = new DownloadUtil();
		return instance;
	}

	public void setOnDownloadProcessListener(OnDownloadProcessListener listener) {
		this.listener = listener;
	}

	public void downLoadFile(final String url, final String saveDir, final String fileName) {
		// Copying the listener now means that a later setOnDownloadProcessListener call, e.g. for
		// a second download, does not redirect this download's result.
		final OnDownloadProcessListener l = listener;
		new Thread() {
			public void run() {
				int code = 1;
				String message;
				try {
					File dir = new File(saveDir);
					if (!dir.exists())
						dir.mkdirs();
					File file = new File(dir, fileName);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Any status other than 200 fails the download, e.g. a 404 reports the message
					// "HTTP 404".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new Exception("HTTP " + conn.getResponseCode());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1)
						out.write(buf, 0, len);
					out.close();
					in.close();
					conn.disconnect();
					message = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					code = -1;
					// Exceptions without a message fall back to toString, so the listener never
					// gets a null message.
					message = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final int c = code;
				final String m = message;
				handler.post(new Runnable() {
					public void run() {
						if (l != null)
							l.onDownloadDone(c, m);
					}
				});
			}
		}.start();
	}
}
