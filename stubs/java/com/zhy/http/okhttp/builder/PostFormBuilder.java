// Stand-in for zhy okhttputils' PostFormBuilder: a POST through OkHttp 3, multipart/form-data
// when files were added, else form-urlencoded. execute() runs it asynchronously and calls the
// callback on the main thread: onResponse for a 2xx body, onError otherwise.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.zhy.http.okhttp.callback.StringCallback;

public class PostFormBuilder {
	private final OkHttpClient client;
	private final List<Object[]> files = new ArrayList<Object[]>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String url;
	private int id;

	public PostFormBuilder(OkHttpClient client) {
		this.client = client;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new Object[] { name, filename, file });
		return this;
	}

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder id(int id) {
		this.id = id;
		return this;
	}

	public PostFormBuilder params(Map<String, String> params) {
		if (params != null)
			this.params.putAll(params);
		return this;
	}

	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet())
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			body = form.build();
		} else {
			MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet())
				multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
			for (Object[] f : files)
				multi.addFormDataPart((String) f[0], (String) f[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
			body = multi.build();
		}
		return new RequestCall(client.newCall(new Request.Builder().url(url).post(body).build()), id);
	}

	public static class RequestCall {
		private final Call call;
		private final int id;

		RequestCall(Call call, int id) {
			this.call = call;
			this.id = id;
		}

		/**
		 * Only onResponse and onError are ever called; okhttputils' execute also calls onBefore
		 * and onAfter on the main thread, and this StringCallback has no such methods.
		 */
		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			call.enqueue(new Callback() {
				public void onFailure(final Call c, final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callback.onError(c, e, id);
						}
					});
				}

				public void onResponse(final Call c, Response response) {
					try {
						if (!response.isSuccessful())
							throw new IOException("request failed, response's code is : " + response.code());
						final String text = response.body().string();
						main.post(new Runnable() {
							public void run() {
								callback.onResponse(text, id);
							}
						});
					} catch (IOException e) {
						onFailure(c, e);
					} finally {
						response.close();
					}
				}
			});
		}
	}
}
