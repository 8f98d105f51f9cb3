/*
 * Process-wide list of pool IP addresses with parallel weights, read by DownloadQueue when a task
 * falls back to other hosts. needsRefresh wants a reload when the list is empty or over 24 hours
 * old; refresh starts an IpRequestThread unless the last one is busy, returning whether it
 * started.
 */
package com.brilezo.cube.download;

import java.util.ArrayList;
import java.util.List;

public final class IpListCache {
	public static List<String> ipList = new ArrayList<String>();
	public static List<Integer> ipWeights = new ArrayList<Integer>();
	public static long lastUpdate = 0L;
	private static IpRequestThread instance = null;
	
	public static boolean needsRefresh() {
		boolean ret = false;
		if (ipList.size() == 0)
			ret = true;
		else if (System.currentTimeMillis() - lastUpdate > 86400000L)
			ret = true;
		return ret;
	}
	
	public static boolean refresh(IpRefreshCallback cb) {
		boolean ret = false;
		if (instance == null || !instance.isBusy())
			try {
				instance = new IpRequestThread(cb);
				instance.start();
				ret = true;
			} catch (Exception e) {
			}
		return ret;
	}
}
