// Stand-in for the Tencent XGPush (信鸽) SDK's XGPushClickedResult: the custom content of a
// clicked notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
