/*
 * Maps a path's extension to a MIME type by checking a small built-in table first and Android's
 * MimeTypeMap second. Also builds a chooser intent for viewing a file.
 */
package com.jalvirel.injuries.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * MIME type by file extension, and a chooser to open a file.
 */
public class FileHelper {
	/**
	 * Keys are lower-case extensions without the dot. The lookup is a linear scan in this order.
	 */
	private static final String[][] TYPES = { { "html", "text/html" }, { "htm", "text/html" },
			{ "txt", "text/plain" }, { "pdf", "application/pdf" }, { "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "jpg", "image/jpeg" }, { "png", "image/png" },
			{ "apk", "application/vnd.android.package-archive" } };

	public static String getMIMEType(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot == path.length() - 1)
			return "*/*";
		// Lower-casing makes the match case-insensitive, e.g. "A.PDF" yields application/pdf.
		String ext = path.substring(dot + 1).toLowerCase();
		for (String[] t : TYPES)
			if (t[0].equals(ext))
				return t[1];
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	public static Intent showOpenTypeDialog(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
		Intent chooser = Intent.createChooser(intent, "打开方式");
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the returned
		// chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return chooser;
	}
}
