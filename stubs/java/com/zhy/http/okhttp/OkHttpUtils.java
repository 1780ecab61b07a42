// Stand-in for zhy okhttputils' OkHttpUtils: one shared OkHttp 3 client.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	public static PostFormBuilder post() {
		return new PostFormBuilder(CLIENT);
	}
}
