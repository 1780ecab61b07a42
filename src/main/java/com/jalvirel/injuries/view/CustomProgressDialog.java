/*
 * Builds the loading dialog only through createDialog, which applies the CustomProgressDialog
 * style and layout. The constructor is private, so every instance gets that setup.
 */
package com.jalvirel.injuries.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.jalvirel.injuries.R;

/**
 * Small centred spinner with "加载中…"; back cancels it, an outside touch does not.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Back cancels the dialog, while setCanceledOnTouchOutside(false) keeps outside taps from
		// closing it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
