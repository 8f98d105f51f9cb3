/*
 * Implemented by DownloadQueue to hear when a worker's task ends and how.
 */
package com.brilezo.cube.download;

public interface TaskDoneListener {
	void onTaskDone(boolean isSuccess, TaskState task, boolean hasDownloaded);
}
