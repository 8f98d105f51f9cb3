/*
 * Called when an IP pool refresh ends, through its error or progress callback.
 */
package com.brilezo.cube.download;

public interface IpRefreshCallback {
	void onDone();
}
