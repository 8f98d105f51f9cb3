/*
 * Wraps one named SharedPreferences file so callers read and write typed values by string key or
 * by an int id converted with String.valueOf. The file is opened once in the constructor; if the
 * context is null or opening throws, prefs stays null, every write becomes a no-op and every read
 * returns its default. Each write opens an editor and commits. Reads check contains first, so a
 * missing key yields the caller's default (0 for longs) and read errors are printed, not thrown.
 * clear only drops references and leaves stored data in place.
 */
package com.brilezo.cube.animation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储封装
 * 
 * 
 */
public final class RmsStore {

	private Context context;
	private SharedPreferences prefs;

	private RmsStore(Context context) {
		this.context = context;
	}

	public RmsStore(Context context, String storeName) {
		this(context);
		try {
			if (context != null) {
				// MODE_MULTI_PROCESS makes Android reload the file when another process has
				// changed it; an exception here is swallowed and leaves prefs null.
				prefs = context.getSharedPreferences(storeName,
						Context.MODE_MULTI_PROCESS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * release held references
	 */
	public final void clear() {
		try {
			// After this prefs is null, so later puts do nothing and gets return their defaults.
			this.context = null;
			this.prefs = null;
		} catch (Exception e) {
		}
	}

	/**
	 * save current version
	 * 
	 * @param version
	 */
	public final void saveVersion(int version) {
		// Stored under the string key "2001", which VersionDownCache.getVersion reads back through
		// getInt.
		putInt("2001", version);
	}

	public final void putLongById(int key, long value) {
		// The id becomes its decimal string, e.g. 1010 becomes "1010", so id and string forms of a
		// key address one entry.
		putLong(String.valueOf(key), value);
	}

	public final void putStringById(int key, String value) {
		putString(String.valueOf(key), value);
	}

	public final void putBooleanById(int key, boolean value) {
		putBoolean(String.valueOf(key), value);
	}

	/**
	 * 保存Int
	 * 
	 * @param id
	 * @param value
	 */
	public final void putInt(String id, int value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(id, value);
			// commit writes before returning, on the calling thread; its boolean result is
			// ignored.
			editor.commit();
		}
	}

	/**
	 * 保存Long
	 * 
	 * @param id
	 * @param value
	 */
	public final void putLong(String id, long value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(id, value);
			editor.commit();
		}
	}

	/**
	 * 保存字符串
	 * 
	 * @param id
	 * @param value
	 */
	public final void putString(String id, String value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(id, value);
			editor.commit();
		}
	}

	/**
	 * 保存boolean值
	 * 
	 * @param id
	 * @param value
	 */
	public final void putBoolean(String id, boolean value) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(id, value);
			editor.commit();
		}
	}

	/**
	 * 是否包含该key
	 * 
	 * @param id
	 * @return if contains return true
	 */
	private boolean contains(String id) {
		boolean result = false;
		if (prefs != null) {
			try {
				// Every getter is gated by this check, so a missing key never reaches the typed
				// read.
				result = prefs.contains(id);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 提取某个key的长整形值
	 * 
	 * @param key
	 * @return long value
	 */
	private long getLong(String key) {
		long value = 0;
		// There is no default parameter: a missing key, or a read that throws (e.g.
		// ClassCastException when the key holds another type), gives 0.
		if (contains(key)) {
			try {
				value = prefs.getLong(key, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 提取某个key的int值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return int value
	 */
	public final int getInt(String key, int defaultValue) {
		try {
			if (contains(key)) {
				// The 0 is never used because the key is known to exist; if the read throws, the
				// caller's default is returned unchanged.
				defaultValue = prefs.getInt(key, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public final long getLongById(int key) {
		return getLong(String.valueOf(key));
	}

	public final String getStringById(int key, String defaultValue) {
		return getString(String.valueOf(key), defaultValue);
	}

	/**
	 * 提取某个key的字符串
	 * 
	 * @param key
	 * @param defaultValue
	 * @return String value
	 */
	public final String getString(String key, String defaultValue) {
		if (contains(key)) {
			try {
				defaultValue = prefs.getString(String.valueOf(key),
						defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	/**
	 * 提取某个key的boolean值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return boolean value
	 */
	public final boolean getBoolean(String key, boolean defaultValue) {
		try {
			if (contains(key) && prefs != null) {
				try {
					defaultValue = prefs.getBoolean(key, defaultValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 按id提取保存的boolean值
	 * 
	 * @param key
	 * @return boolean value
	 */
	public final boolean getBooleanById(int key) {
		// A missing key reads as false.
		return getBoolean(String.valueOf(key), false);
	}
}
