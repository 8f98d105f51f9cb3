/*
 * Runs a single update download through a DownloadQueue. init reads the url and sizes from
 * VersionDownCache, queues one task saved under the url's last path segment, starts it and records
 * state 2. The RESULT listener clears the queue and records 4 or 3, and release stops it and
 * records 3. Progress and result callbacks arrive on the download's thread and are posted to the
 * main looper, where the registered listeners run in order.
 */
package com.brilezo.cube.activate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilezo.cube.animation.VersionDownCache;
import com.brilezo.cube.download.DownloadQueue;
import com.brilezo.cube.download.DownloadTaskInfo;
import com.brilezo.cube.download.ProgressListener;
import com.brilezo.cube.download.ResultListener;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.widget.ActionListener;

/**
 * Downloads the update apk that VersionDownCache describes into /AndroidCube/Down/, and keeps the
 * download state there ("2001": 2 downloading, 3 paused, 4 done; 12000: bytes so far). Listeners
 * hear of progress and results on the main thread. The widget is told to reload its state when it
 * shows again, and on a state change while callbacks are enabled.
 */
public final class CubeManager {
	private static final int STATE_RUNNING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_DONE = 4;

	private static Context context;
	private static DownloadQueue queue;
	private static ActionListener widget;
	/**
	 * Affects only whether a result reaches the widget; the listeners are called either way.
	 */
	private static boolean callbacksEnabled = true;
	/**
	 * The last byte count from progress. It is written on the download thread and saved with each
	 * state.
	 */
	private static long downloadedBytes;
	private static final List<ResultListener> resultListeners = new ArrayList<ResultListener>();
	private static final List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
	/**
	 * Bound to the main looper, so every listener call runs on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static final ProgressListener PROGRESS = new ProgressListener() {
		@Override
		public void onProgress(final DownloadTaskInfo info, final long downloaded, final long total) {
			// Stored before the post, so a later saveState writes this count.
			downloadedBytes = downloaded;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Iterates a copy, so a listener may add or clear listeners during the call.
					for (ProgressListener l : new ArrayList<ProgressListener>(progressListeners)) {
						l.onProgress(info, downloaded, total);
					}
				}
			});
		}
	};

	private static final ResultListener RESULT = new ResultListener() {
		@Override
		public void onResult(final DownloadTaskInfo info, final boolean isSuccess, final boolean hasDownloaded) {
			synchronized (CubeManager.class) {
				// Changed under the class lock like init and release, so the queue field and the
				// saved state change together.
				queue = null;
				saveState(isSuccess ? STATE_DONE : STATE_PAUSED);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (ResultListener l : new ArrayList<ResultListener>(resultListeners)) {
						l.onResult(info, isSuccess, hasDownloaded);
					}
					if (callbacksEnabled) {
						showWidget();
					}
				}
			});
		}
	};

	/** Whether a download is running. */
	public static synchronized boolean isActive() {
		// RESULT nulls the queue, so this turns false once a result arrives.
		return queue != null && queue.isRunning();
	}

	/** Starts, or continues, the download of the update apk. */
	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		VersionDownCache cache = new VersionDownCache(context);
		String url = cache.getDownUrl();
		long total = cache.getTotalSize();
		// The saved byte count is loaded first, so a save before the first progress keeps it.
		downloadedBytes = cache.getDownloadedBytes();
		cache.release();
		DownloadTaskInfo info = new DownloadTaskInfo();
		info.url = url;
		// The file takes the name after the last '/': a url ending in /cube.apk saves as cube.apk
		// in the Down folder.
		info.savePath = new File(AppUtil.getOrCreateDir("/AndroidCube/Down/"),
				url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
		info.fileSize = total;
		info.progressListener = PROGRESS;
		queue = new DownloadQueue();
		queue.setListener(RESULT);
		queue.addTask(info);
		queue.startNext();
		// The running state is recorded after the start.
		saveState(STATE_RUNNING);
	}

	/** Pauses the download; init continues it. */
	public static synchronized void release() {
		// Acts only while a queue exists, so a second call does nothing.
		if (queue != null) {
			queue.stop();
			queue = null;
			saveState(STATE_PAUSED);
		}
	}

	public static void setWidget(ActionListener listener) {
		widget = listener;
	}

	public static void clearListeners() {
		resultListeners.clear();
		progressListeners.clear();
	}

	public static void addDownloadListener(ResultListener listener) {
		resultListeners.add(listener);
	}

	public static void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

	public static void setCallbacksEnabled(boolean enabled) {
		callbacksEnabled = enabled;
	}

	/** Keeps the bytes downloaded so far, so that the state survives the screen. */
	public static synchronized void refreshWidget() {
		// Writes only while a download runs; otherwise nothing is stored.
		if (context != null && queue != null) {
			VersionDownCache cache = new VersionDownCache(context);
			cache.setDownloadedBytes(downloadedBytes);
			cache.release();
		}
	}

	/** Tells the widget to reload its state. */
	public static void showWidget() {
		// A local copy, so a setWidget from another thread between the check and the call can't
		// null it.
		ActionListener listener = widget;
		if (listener != null) {
			listener.onAction();
		}
	}

	private static void saveState(int state) {
		// Needs the context that init sets.
		VersionDownCache cache = new VersionDownCache(context);
		cache.setVersion(state);
		cache.setDownloadedBytes(downloadedBytes);
		cache.release();
	}
}
