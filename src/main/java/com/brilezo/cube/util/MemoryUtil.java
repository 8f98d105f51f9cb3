/*
 * Reports device memory in bytes: total RAM parsed from the kernel's /proc/meminfo, and currently
 * available memory from ActivityManager.
 */
package com.brilezo.cube.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

@SuppressLint("NewApi")
public final class MemoryUtil {
	public static long getTotalMemory() {// 1 Mb = 1024 kb
		long mTotal = 0;
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		FileReader fileReader = null;
		BufferedReader br = null;

		try {
			fileReader = new FileReader(path);
			br = new BufferedReader(fileReader, 1024 * 8);
			// Takes the second whitespace-separated token of the first line, e.g. "MemTotal:
			// 2048000 kB" gives 2048000, then multiplies it by 1024 to get 2097152000 bytes. An
			// IOException returns 0.
			firstLine = br.readLine().split("\\s+")[1];
			totalRam = Integer.valueOf(firstLine) * 1024L;

			mTotal = totalRam;
			br.close();
		} catch (IOException e) {
		}

		return mTotal;
	}

	public static long getAvailableMemory(Context aContext) {
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// availMem is reported in bytes.
		return outInfo.availMem;
	}
}
