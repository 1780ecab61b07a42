// Stand-in for the Alipay SDK's PayTask (billing). Nothing is paid: pay() always answers the
// old-form unpaid result resultStatus={6001};memo={用户中途取消};result={}.
// Test hook: the package-private static field `answer` replaces that result when non-null
// (e.g. "resultStatus={9000};memo={};result={}"). Only code in package com.alipay.sdk.app can
// set it, i.e. a test helper under src/test/java/com/alipay/sdk/app/; app code cannot.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	static volatile String answer = null;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean showLoading) {
		String a = answer;
		return a != null ? a : "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
