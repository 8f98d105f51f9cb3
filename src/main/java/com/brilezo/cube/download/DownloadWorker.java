/*
 * Wraps one DownloadTask for a queued download whose TaskState carries the request. start either
 * resumes from the bytes already on disk or begins a fresh download, then runs the task on a new
 * thread. The task reports back through the DownloadListener methods: they add to the byte count
 * and forward progress to the request's ProgressListener, and on finish or error they mark the
 * worker stopped and tell doneListener whether it succeeded and whether any bytes arrived. stop
 * and release cancel the task, and release also drops it.
 */
package com.brilezo.cube.download;

import java.io.File;

import com.brilezo.app.AppState;
import com.brilezo.cube.util.NetworkUtil;

/**
 * Runs the DownloadTask of one queued download on its own thread. A file already partly on disk
 * is continued with a Range request.
 */
final class DownloadWorker implements DownloadListener {
	private static final int NETWORK_WAIT_MS = 10000;

	TaskState state;
	TaskDoneListener doneListener;
	private DownloadTask task;
	/**
	 * Volatile because start, stop and the listener callbacks may run on different threads; it
	 * starts true, so a worker that was never started counts as stopped.
	 */
	private volatile boolean stopped = true;
	private long downloaded;
	private long total;
	private boolean anyBytes;

	DownloadWorker(TaskState state) {
		this.state = state;
	}

	/** Before each request: waits a while for a network connection. */
	static void beforeRequest() {
		try {
			for (int waited = 0; waited < NETWORK_WAIT_MS && AppState.appContext != null
					&& !NetworkUtil.isNetworkAvailable(AppState.appContext); waited += 500) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
		}
	}

	final void start() {
		DownloadTaskInfo request = state.request;
		File file = new File(request.savePath);
		total = request.fileSize;
		downloaded = file.exists() ? file.length() : 0;
		anyBytes = false;
		// Resumes only when the file is non-empty and shorter than the known size; with total 0
		// (unknown), or with a file at least as long as total, the file is deleted and fetched
		// whole.
		if (downloaded > 0 && downloaded < total) {
			RangeInfo range = new RangeInfo();
			range.offset = downloaded;
			range.start = 0;
			// Example: total 1000 with 400 bytes on disk gives offset 400, start 0 and end 599.
			range.end = (int) (total - downloaded - 1);
			range.pieceCount = 1;
			task = new DownloadTask(request.url, range, file);
		} else {
			file.delete();
			downloaded = 0;
			task = new DownloadTask(request.url, total, file);
		}
		task.setListener(this);
		// Set before the thread starts, so a quick onTaskError that sets stopped to true can't be
		// overwritten afterwards.
		stopped = false;
		// Captured in a local so the thread runs this task even if a later start or release
		// replaces or clears the field.
		final DownloadTask running = task;
		new Thread(new Runnable() {
			@Override
			public void run() {
				running.handle(null);
			}
		}).start();
	}

	final void restart() {
		start();
	}

	final boolean isStopped() {
		return stopped;
	}

	final void stop() {
		stopped = true;
		if (task != null) {
			task.cancel();
		}
	}

	final void release() {
		stop();
		task = null;
	}

	@Override
	public final void onComplete() {
	}

	@Override
	public final void onProgress(int len, int index) {
		// Counts on from the bytes found on disk, so listeners see the progress of the whole file:
		// 400 resumed plus 100 received reports 500 of 1000.
		downloaded += len;
		anyBytes = true;
		ProgressListener listener = state.request.progressListener;
		if (listener != null) {
			listener.onProgress(state.request, downloaded, total);
		}
	}

	@Override
	public final void onTaskError(DownloadTask task, boolean invalidUrl) {
		// An error ends the worker like a failed finish; anyBytes tells the listener whether this
		// attempt received anything at all.
		stopped = true;
		if (doneListener != null) {
			doneListener.onTaskDone(false, state, anyBytes);
		}
	}

	@Override
	public final void onTaskFinished(int index, DownloadTask task, boolean isSuccess) {
		// The task would request again until cancelled.
		task.cancel();
		stopped = true;
		if (doneListener != null) {
			doneListener.onTaskDone(isSuccess, state, anyBytes);
		}
	}
}
