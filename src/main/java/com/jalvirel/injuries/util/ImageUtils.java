/*
 * Serialises a bitmap into Base64 text entirely in memory, with no file written.
 */
package com.jalvirel.injuries.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

	/**
	 * 图片转 Base64（JPEG 质量 100）；bitmap 为 null 或出错时返回 null。
	 */
	public static String imgToBase64(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Base64.DEFAULT inserts line breaks into the output, unlike the NO_WRAP used in
			// SignUtils.
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
