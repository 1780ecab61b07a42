/*
 * Writes a bitmap into Constants.FILE_DIR, creating that directory when it is missing, and returns
 * the absolute path of the written file.
 */
package com.jalvirel.injuries.util;

import android.graphics.Bitmap;

import com.jalvirel.injuries.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 保存图片到 FILE_DIR/fileName.suffix，返回完整路径。
	 */
	public static String saveImg(Bitmap bmp, String fileName, String suffix) throws IOException {
		File dir = new File(Constants.FILE_DIR);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, fileName + "." + suffix);
		// Only a suffix of "png" in any case gives PNG; every other suffix, e.g. "jpg" or "webp",
		// is written as JPEG.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(format, 100, out);
			out.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
