/*
 * Listener with start, progress and finish notifications, each given a total and an available
 * amount as longs.
 */
package com.brilezo.cube.util;

public interface TrafficCallback {
	public void onStart(long total, long available);
	public void onFinish(long total, long available);
	public void onProgress(long total, long available);
}
