/*
 * Callback pair that reports either a MessagePack or an error code and message, each tagged with
 * the caller's requestCode.
 */
package com.jalvirel.injuries.util;

public interface OnBaseListener {
	void onSuccess(MessagePack messagePack, int requestCode);

	void onFailure(int errorCode, String requestExceptionMessage,
			int requestCode);
}
