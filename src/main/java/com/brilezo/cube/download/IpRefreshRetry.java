/*
 * Runs after an IP pool refresh and ends the queue's currentTask as a failure: removes it, reports
 * it, and may start the next task.
 */
package com.brilezo.cube.download;

final class IpRefreshRetry implements IpRefreshCallback {
	final DownloadQueue queue;

	IpRefreshRetry(DownloadQueue queue) {
		this.queue = queue;
	}

	@Override
	public final void onDone() {
		queue.removeTask(queue.currentTask.request.url);
		if (queue.listener != null) {
			queue.listener.onResult(queue.currentTask.request, false, false);
		}
		// Reduces to waitForAll being false, so a queue waiting for all tasks stops here.
		if ((queue.waitForAll && false) || (!queue.waitForAll)) {
			boolean runNext = ((queue.tasks != null) && (queue.tasks.size() > 0));
			if (runNext && (!queue.paused)) {
				queue.startNext();
			}
		}
	}
}
