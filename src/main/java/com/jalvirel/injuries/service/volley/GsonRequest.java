/*
 * Maps a Volley reply body, decoded as UTF-8 text, onto the class given at construction using
 * Gson. Volley calls getParams for the form body of the request, parseNetworkResponse on its
 * worker thread, and deliverResponse with the parsed object. Any decoding or mapping failure
 * becomes a ParseError, which goes to the error listener instead of the success listener.
 */
package com.jalvirel.injuries.service.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Volley request whose UTF-8 reply body is turned into clazz by Gson.
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
	}

	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Shorthand for a GET with no form parameters, so getParams returns null.
		this(Method.GET, url, null, clazz, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// The cache entry is built from the reply's HTTP headers, so Volley's cache follows
			// what the server sent.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
