/*
 * Statistics logging: info messages go out only while sLOG is true, but warnings are always logged
 * under HttpSender.TAG.
 */
package com.telmerex.statistics;

/**
 * Debug log of the statistics, off in release.
 */
public final class Log {
	/**
	 * Public and mutable, so it can be switched on at run time.
	 */
	public static boolean sLOG = false;

	public static void i(String tag, String msg) {
		if (sLOG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(Throwable e) {
		android.util.Log.w(HttpSender.TAG, e);
	}
}
