/*
 * Plain mutable record filled by the caller; DownloadWorker reads url, savePath, fileSize and
 * progressListener from it, and fileSize decides whether a partial file is resumed.
 */
package com.brilezo.cube.download;

/**
 * One download: where from, where to, who hears of it.
 */
public final class DownloadTaskInfo {
	public String url;
	public String savePath;
	/** Full length in bytes, 0 when unknown. */
	public long fileSize;
	public int maxRetries = 3;
	public Object tag;
	public Object extra;
	public ProgressListener progressListener;
	public ResultListener callback;
}
