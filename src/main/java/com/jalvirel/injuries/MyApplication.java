/*
 * Holds app-wide shared state in static fields: the current login, one Volley request queue, one
 * set of image display options, and three location strings. onCreate runs before any activity and
 * fills the options and queue, so screens can read them afterwards; before that, getQueue returns
 * null.
 */
package com.jalvirel.injuries;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.bean.LoginBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	private static LoginBean loginBean = new LoginBean();
	private static RequestQueue queue;

	public static LawerBean lawyerBean;
	public static DisplayImageOptions options;
	public static String nowLocation_lawer = "";
	public static String nowLocation_guide = "";
	public static String nowLocation_lawCase = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// A non-empty system property replaces the server address in Constants.weburl; when the
		// property is null or "", the built-in value stays.
		String url = System.getProperty("injuries.weburl");
		if (url != null && !"".equals(url)) {
			Constants.weburl = url;
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Every image shown with these options falls back to default_avatar while loading, for an
		// empty URI and on failure, and is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		queue = Volley.newRequestQueue(this);
	}

	public static LoginBean getLoginBean() {
		// setLoginBean(null) is allowed; the next read then gets a fresh, empty LoginBean, so
		// callers never receive null here.
		if (loginBean == null) {
			loginBean = new LoginBean();
		}
		return loginBean;
	}

	public static void setLoginBean(LoginBean bean) {
		loginBean = bean;
	}

	public static RequestQueue getQueue() {
		return queue;
	}
}
