/*
 * Receives each request's final outcome from DownloadQueue; a null request means nothing was
 * queued.
 */
package com.brilezo.cube.download;

public interface ResultListener {
	void onResult(DownloadTaskInfo info, boolean isSuccess, boolean hasDownloaded);
}
