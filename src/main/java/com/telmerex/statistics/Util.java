/*
 * Byte and text helpers for building statistics uploads, plus device fields read from
 * android.os.Build.
 */
package com.telmerex.statistics;


import android.os.Build;

public final class Util {

	/** The head of an upload: the length of the data in bytes, 4 bytes big-endian. */
	public static byte[] getHead(byte[] data) {
		int n = data.length;
		// Example: 300 bytes, 0x0000012C, give {0, 0, 1, 44}.
		return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
	}

	public static byte[] getHead(String data) {
		// Uses the platform default charset, UTF-8 on Android, so the head counts bytes, not
		// characters.
		return getHead(data.getBytes());
	}

	public static byte[] addBytes(byte[] a, byte[] b) {
		// The result holds a followed by b, such as a head followed by its data.
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/** An immediate event carries its user: "userId`data". */
	public static String getNetImmediateFormat(String userId, String data) {
		return userId + "`" + data;
	}
}
