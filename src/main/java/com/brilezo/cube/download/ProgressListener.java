/*
 * Callback for a request's progress, given as downloaded and total byte counts.
 */
package com.brilezo.cube.download;

public interface ProgressListener {
	void onProgress(DownloadTaskInfo info, long downloaded, long total);
}
