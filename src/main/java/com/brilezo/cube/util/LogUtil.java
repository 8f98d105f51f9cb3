/*
 * Collects error text in an in-memory queue, writes it to files under /AndroidCube/Log/ on
 * external storage, and periodically removes old log files. logError and logThrowable append to
 * pendingLogs under logLock, but only logThrowable then starts a LogWriter thread. That thread
 * drains the whole queue, including earlier logError entries, into a new "Throw_" file.
 * scheduleLogCleanup registers a repeating task whose LogCleanupCallback calls saveLogs when
 * storage is mounted.
 */
package com.brilezo.cube.util;

import android.util.Log;

import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class LogUtil {
	/** Log files older than this, in ms, are deleted by the clean-up task: seven days. */
	private static final long MAX_LOG_AGE = 7L * 24 * 60 * 60 * 1000;
	/**
	 * Incremented by LogWriter under logLock so each file gets a distinct number.
	 */
	static long logCounter;
	/**
	 * Messages waiting for the next LogWriter run; guarded by logLock, which LogWriter also holds
	 * while draining the queue.
	 */
	static Vector<String> pendingLogs = new Vector<String>(1);
	private static Vector<String> warnLogs = new Vector<String>(1);
	private static Vector<String> verboseLogs = new Vector<String>(1);
	public static boolean enabled = true;
	private static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd H:m:s");
	static java.text.SimpleDateFormat fileNameFormat = new java.text.SimpleDateFormat("dd_H_m_s");
	/**
	 * Set once when the class loads, so every file name carries that same time and only logCounter
	 * tells the files apart.
	 */
	static Calendar calendar = Calendar.getInstance();
	private static Object lock = new Object();
	static Object logLock = new Object();

	static {
		calendar.setTime(new Date());
	}

	public static synchronized void flush() {
	}

	public static void logError(String msg) {
		// Also echoed to logcat under the tag "err"; the queued copy stays in memory until a later
		// logThrowable starts a writer.
		Log.e("err", msg);

		synchronized (logLock) {
			pendingLogs.add(msg + "\r\n");
		}
	}

	public static void logThrowable(Throwable e) {
		try {
			// Writes the stack trace, then the trace of each cause in turn, into one string ending
			// with CRLF; any failure while doing this is swallowed.
			StringBuffer sb = new StringBuffer();
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			e.printStackTrace(writer);
			Throwable cause = e.getCause();

			while (cause != null) {
				cause.printStackTrace(writer);
				cause = cause.getCause();
			}

			writer.close();
			sb.append(sw.toString() + "\r\n");

			synchronized (logLock) {
				pendingLogs.add(sb.toString());
			}

			new Thread(new LogWriter()).start();
		} catch (Exception e2) {
		}
	}

	public static void reset() {
	}

	/** Deletes the log files of LogWriter and CrashHandler that are older than MAX_LOG_AGE. */
	public static void saveLogs() {
		File[] files = AppUtil.getOrCreateDir("/AndroidCube/Log/").listFiles();
		// Only files with the "Throw_" or "crash-" prefix whose lastModified is earlier than now
		// minus seven days are deleted. A null listing deletes nothing.
		long oldest = System.currentTimeMillis() - MAX_LOG_AGE;
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if ((name.startsWith("Throw_") || name.startsWith("crash-")) && files[i].lastModified() < oldest) {
				files[i].delete();
			}
		}
	}

	public static void scheduleLogCleanup() {
		// Looking the task up by name keeps repeated calls from registering a second cleanup task.
		if (TaskManager.getInstance().findTask("delete_log_task") == null) {
			Task deleteLogTask = new NamedTask("delete_log_task");
			deleteLogTask.markDone();
			deleteLogTask.markPersistent();
			deleteLogTask.setInterval(30);
			deleteLogTask.startAfterSeconds(0);
			TaskManager.getInstance().addTask(deleteLogTask, new LogCleanupCallback());
		}
	}
}
