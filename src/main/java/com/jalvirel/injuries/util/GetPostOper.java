/*
 * Sends POST requests through HttpURLConnection, and both public methods end in one private post
 * call. That call writes the UTF-8 body with a fixed length and reads the whole reply as UTF-8.
 * The form variant first joins URL-encoded name/value pairs, while the other sends the string as
 * plain text. Errors are printed and turned into "", so callers cannot tell a failure from an
 * empty reply.
 */
package com.jalvirel.injuries.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP POSTs (call off the UI thread). Both return the reply body, or "" on any failure.
 */
public class GetPostOper {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public GetPostOper() {
	}

	/** Form POST; each value is URL-encoded once in UTF-8. */
	public String toPost(String url, List<NameValuePair> params) {
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (sb.length() > 0)
						sb.append('&');
					// Names are encoded too, and a null value leaves nothing after "=". For
					// example, the pairs (a, null) and (b, "x y") give "a=&b=x+y".
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
					if (p.getValue() != null)
						sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			return post(url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** POST of the raw string body. */
	public String toPost2(String url, String body) {
		return post(url, body == null ? "" : body, "text/plain; charset=utf-8");
	}

	private String post(String url, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length streaming sends a Content-Length header and avoids buffering the whole
			// body inside the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// Only status 200 counts. Any other status, including 201 or 204, returns "" without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
