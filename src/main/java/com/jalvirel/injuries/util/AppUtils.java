package com.jalvirel.injuries.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	/** External storage root without a trailing "/"; never throws (used in Constants' static init). */
	public static String getSDPath() {
		try {
			return Environment.getExternalStorageDirectory().getPath();
		} catch (Throwable e) {
			return "/sdcard";
		}
	}

	/** Current time as yyyyMMddHHmmss (file-name safe). */
	public static String getStringToday() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
