/*
 * Callbacks a DownloadTask fires for written bytes, end of the body stream, errors and each
 * finished pass.
 */
package com.brilezo.cube.download;

public interface DownloadListener {
	void onComplete();

	void onProgress(int len, int index);

	void onTaskError(DownloadTask task, boolean invalidUrl);

	void onTaskFinished(int index, DownloadTask task, boolean isSuccess);
}
