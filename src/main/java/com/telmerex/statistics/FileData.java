package com.telmerex.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of string values.
 */
public class FileData {
	private final String name;
	private final Map<String, String> values = new HashMap<String, String>();

	public FileData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized String get(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}
}
