package com.alipay.sdk.app;

/** Test-only switch for the billing stand-in's answer (null = its unpaid answer). */
public class Billing {
	public static void answer(String result) {
		PayTask.answer = result;
	}
}
