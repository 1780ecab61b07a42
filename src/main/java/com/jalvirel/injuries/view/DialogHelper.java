/*
 * Shows an alert dialog with a title, a message, and positive and negative buttons. The
 * resource-ID form resolves each ID to text and delegates to the text form.
 */
package com.jalvirel.injuries.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirm dialogs; a null listener makes its button just close the dialog.
 */
public class DialogHelper {

	public static void Confirm(Context ctx, int titleRes, int msgRes, int okTextRes,
			DialogInterface.OnClickListener ok, int cancelTextRes,
			DialogInterface.OnClickListener cancel) {
		Confirm(ctx, ctx.getText(titleRes), ctx.getText(msgRes), ctx.getText(okTextRes), ok,
				ctx.getText(cancelTextRes), cancel);
	}

	public static void Confirm(Context ctx, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener ok, CharSequence cancelText,
			DialogInterface.OnClickListener cancel) {
		// The AlertDialog that show() returns is discarded, so callers get no handle for
		// dismissing it from code.
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel)
				.show();
	}
}
