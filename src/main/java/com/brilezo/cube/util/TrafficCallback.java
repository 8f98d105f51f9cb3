package com.brilezo.cube.util;

/**
 * Implementers must handle all three callbacks, since any of them may be called.
 */
public interface TrafficCallback {
	public void onTrafficUpdate(long rxSpeed, long txSpeed);
	public void onDownloadProgress(long sent, long total);
	public void onUploadProgress(long received, long total);
}
