// Stand-in for zhy okhttputils' StringCallback: the body of a successful (2xx) response as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
	public abstract void onResponse(String response, int id);

	public abstract void onError(Call call, Exception e, int id);
}
