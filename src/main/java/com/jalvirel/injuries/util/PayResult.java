/*
 * Splits the raw string on semicolons and keeps the braced values of resultStatus and result; memo
 * is read but dropped.
 */
package com.jalvirel.injuries.util;

/**
 * 支付宝结果串 resultStatus={…};memo={…};result={…} 的解析，缺少的项为 ""。
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		if (raw == null)
			return;
		for (String part : raw.split(";")) {
			// resultStatus is tested first because it also starts with "result". Swapping the
			// branches would store its value under result.
			if (part.startsWith("resultStatus"))
				resultStatus = getValue(part, "resultStatus");
			else if (part.startsWith("result"))
				result = getValue(part, "result");
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		// Using the last "}" keeps inner braces in the value. If no "}" follows the prefix, "" is
		// returned.
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length())
			return "";
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
