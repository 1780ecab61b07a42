/*
 * Creates a new Gson on each call to map JSON text onto the given class.
 */
package com.jalvirel.injuries.util;

import com.google.gson.Gson;

/**
 * Gson helpers.
 */
public class JsonUtils {

	public static <T> T deserialize(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
