// Stand-in for the Tencent XGPush (信鸽) SDK's XGPushManager. There is no push server:
// register and unregister succeed at once on the calling thread. A notification click is
// simulated by starting an activity whose intent carries the custom content (a JSON string)
// in the String extra EXTRA_CUSTOM_CONTENT ("custom_content"); onActivityStarted then
// returns it on every call, otherwise null.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess("local-token", 0);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess("local-token", 0);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(null, 0);
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
