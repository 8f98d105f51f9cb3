/*
 * Activation checks run one at a time on a single shared worker thread. scheduleActivateRetry adds
 * a named task that calls checkActivation every 60 seconds. A check that finds the device
 * activated, or activates it, finishes that task.
 */
package com.brilezo.cube.activate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.brilezo.app.AppState;
import com.brilezo.cube.animation.ActivateCache;
import com.brilezo.cube.net.DeviceActivator;
import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;

/**
 * Activates the device once per SIM (ActivateCache); a scheduled task tries again until it
 * succeeds.
 */
public final class ActivateManager {
	static final String RETRY_TASK = "activate_retry_task";
	private static final int RETRY_SECONDS = 60;
	/**
	 * A single thread, so a retry tick and a direct call queue behind each other and never
	 * overlap.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/** Schedules the retry, unless a retry is scheduled. */
	public static void scheduleActivateRetry() {
		TaskManager manager = TaskManager.getInstance();
		// The lookup by name keeps a second retry task from being added.
		if (manager.findTask(RETRY_TASK) == null) {
			Task retry = new NamedTask(RETRY_TASK);
			retry.markDone();
			retry.setIntervalSeconds(RETRY_SECONDS);
			retry.startAfterSeconds(RETRY_SECONDS);
			manager.addTask(retry, new TaskCallback() {
				@Override
				public void run() {
					checkActivation();
				}
			});
		}
	}

	/** Sends the activation request off the main thread when the device is not activated yet. */
	public static void checkActivation() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Before AppState.init there is no context, and the check ends with no effect.
				if (AppState.appContext == null) {
					return;
				}
				ActivateCache cache = new ActivateCache(AppState.appContext);
				boolean activated = cache.isActivated();
				// The cache is released before the network call, so it isn't held during the
				// request.
				cache.release();
				// A non-null result from activate counts as success. On null the task keeps
				// running and tries again after the interval.
				if (activated || DeviceActivator.activate(AppState.appContext) != null) {
					Task retry = TaskManager.getInstance().findTask(RETRY_TASK);
					if (retry != null) {
						retry.finish();
					}
				}
			}
		});
	}
}
