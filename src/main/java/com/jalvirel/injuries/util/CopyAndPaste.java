/*
 * Replaces the primary clipboard clip with the given text under the label "text". The context must
 * be able to supply the clipboard service.
 */
package com.jalvirel.injuries.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the clipboard.
 */
public class CopyAndPaste {

	public static void Copy(String text, Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
