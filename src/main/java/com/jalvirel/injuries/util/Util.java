package com.jalvirel.injuries.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers for share thumbnails.
 */
public class Util {

	/** JPEG bytes of the bitmap scaled to at most 150 px a side; null for a null bitmap. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null)
			return null;
		Bitmap thumb = bmp;
		int max = Math.max(bmp.getWidth(), bmp.getHeight());
		if (max > 150)
			thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 150 / max,
					bmp.getHeight() * 150 / max, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		if (thumb != bmp)
			thumb.recycle();
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}

	/** Downloads a bitmap (call off the UI thread); null on any failure. */
	public static Bitmap getBitmapByUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
