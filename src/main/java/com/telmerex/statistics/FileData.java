/*
 * In-memory, thread-safe string map with defaults; the values are never written anywhere, so they
 * last only as long as the object.
 */
package com.telmerex.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of string values; ConfigData's constructor hands it a name, which nothing reads.
 */
public class FileData {
	private final Map<String, String> values = new HashMap<String, String>();

	public FileData(String name) {
	}

	public synchronized String get(String key, String defaultValue) {
		String value = values.get(key);
		// A missing key and a key mapped to null both give the default.
		return value == null ? defaultValue : value;
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}
}
