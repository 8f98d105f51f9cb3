/*
 * Keeps a list of pending download requests and runs them one at a time on a DownloadWorker,
 * starting with the head of the list. The worker reports back through onTaskDone, which removes
 * and reports a successful request, retries a failed one up to its retry limit, and then falls
 * back to hosts from IpListCache before giving up. After a request ends, the next one is started
 * unless the queue is paused. Callers add tasks, set a listener and call startNext, since
 * construction alone never starts work.
 */
package com.brilezo.cube.download;

import android.text.TextUtils;

import com.brilezo.cube.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class DownloadQueue implements TaskDoneListener {
	ResultListener listener;
	boolean paused;
	private boolean autoStart = false;
	ArrayList<TaskState> tasks = new ArrayList<TaskState>();
	private DownloadWorker worker = null;
	TaskState currentTask = null;
	boolean waitForAll = false;
	/**
	 * A live worker is only restarted once it has stopped, so calling this while one runs does
	 * nothing; a new worker always takes the head of tasks. With no tasks the listener gets a null
	 * request with both flags false.
	 */
	public final void startNext() {
		if (tasks.size() > 0) {
			this.paused = false;
			if (this.worker != null) {
				if (this.worker.isStopped()) {
					this.worker.doneListener = this;
					this.worker.restart();
				}
			} else {
				this.worker = new DownloadWorker(tasks.get(0));
				this.worker.doneListener = this;
				this.worker.start();
			}
		} else {
			if (listener != null) {
				listener.onResult(null, false, false);
			}
		}
	}
	
	public DownloadQueue() {
		// autoStart is never set true in this class, so startNext must be called after tasks are
		// added.
		if (autoStart) {
			startNext();
        }
	}
	
	public final void setListener(ResultListener resultListener) {
		this.listener = resultListener;
	}
	
	public final void addTask(DownloadTaskInfo task) {
		if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.savePath)) {
			throw new IllegalArgumentException("The url or savepath is null or empty.");
		}
		
		if (tasks.size() == 0) {
			tasks.add(new TaskState(this, task));
		} else if (worker != null && worker.state != null) {
			// When the running worker already holds this URL, its request object is swapped for
			// the new one and nothing is queued; otherwise any queued entry with the URL is
			// removed before the new one is appended.
			if (task.url.equals(worker.state.request.url)) {
				worker.state.request = task;
			} else {
				removeTask(task.url);
				tasks.add(new TaskState(this, task));
			}
		} else {
			removeTask(task.url);
			tasks.add(new TaskState(this, task));
		}
	}
	
	public final void removeTask(String taskUrl) {
		try {			
			if (tasks != null && tasks.size() != 0) {
				// Walks backwards so removing index i does not shift entries still to be checked;
				// any exception is logged and swallowed.
				for (int i = (tasks.size() - 1); i >= 0; i--) {
					if (tasks.get(i) != null && tasks.get(i).request != null
							&& tasks.get(i).request.url.equals(taskUrl))
						tasks.remove(i);
				}
			}
		} catch (Exception e) {
			LogUtil.logThrowable(e);
			e.printStackTrace();
		}
	}

	
	@Override
	public final synchronized void onTaskDone(boolean success,
			TaskState task, boolean downloaded) {
		// Synchronized because workers call back from their own threads; the finished worker is
		// released and cleared first, so every branch that continues creates a fresh one.
		boolean hasTaskToRun = false;

		try {
			if (worker != null) {
				worker.release();
			}
			worker = null;
			
			// Download removed from the queue.
			if (success) {
				removeTask(task.request.url);
				if (listener != null) {
					listener.onResult(task.request, success, downloaded);
				}
				if (task.enabled) {
					DownloadFinisher.process(task.request);
				}
			} else {
				// retryCount is bumped before the check, so with maxRetries 3 the same URL is
				// retried after the first and second failures and the third falls through. A
				// failure with downloaded true skips retrying; a paused queue returns here without
				// reporting, leaving the task queued.
				task.retryCount++;
				if (!downloaded && task.retryCount < task.request.maxRetries) {
					if (!paused && tasks != null && tasks.size() > 0) {
						worker = new DownloadWorker(task);
						worker.doneListener = this;
						
						worker.start();
					}
					return;
				}
				
				// The current task failed and did not retry so we can switch to download image from ip pool.
				if (task.useIpPool) {
					// An empty or day-old IP list starts a refresh and hands the rest to
					// IpRefreshRetry, which finds the task through currentTask.
					if (IpListCache.needsRefresh()) {
						this.currentTask = task;
						IpListCache.refresh(new IpRefreshRetry(this));
						return;
					} else {
						// Hosts are copied from the cache only once per task, so later failures
						// keep consuming the same list that pickNextHost shrinks; an empty cache
						// turns useIpPool off.
						if (!task.ipLoaded) {
							List<String> cachedIps = IpListCache.ipList;
							List<Integer> cachedWeights = IpListCache.ipWeights;
							int count = ((cachedIps == null) ? 0 : cachedIps
									.size());

							task.ipLoaded = true;
							if (count > 0) {
								try {
									task.hosts = new ArrayList<String>(count);
									task.hostWeights = new ArrayList<Integer>(count);
									for (int i = 0; i < count; i++) {
										task.hosts.add(cachedIps.get(i));
										task.hostWeights.add(cachedWeights.get(i));
									}
									task.useIpPool = true;
								} catch (Exception e) {
								}
							} else {
								task.useIpPool = false;
							}
						}
						
						// Each failed pass pops one host, so a task is tried on at most as many
						// hosts as were copied before it is dropped below.
						hasTaskToRun = ((task.hosts != null) && (task.hosts.size() > 0));
						if (hasTaskToRun) {
							task.pickNextHost();
							worker = new DownloadWorker(task);
							worker.doneListener = this;
							worker.start();
							
							return;
						}
					}
				}
				
				// No host left to try: drop the task and report the failure.
				removeTask(task.request.url);
				if (listener != null) {
					listener.onResult(task.request, success, downloaded);
				}
			}
			
			// Equivalent to success or not waitForAll: with waitForAll set, a failed task halts
			// the queue instead of moving on.
			if ((waitForAll && success) || (!waitForAll)) {
				hasTaskToRun = ((tasks != null) && (tasks.size() > 0));
				if (hasTaskToRun && (!paused)) {
					startNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logThrowable(e);
		}
	}
	
	/**
	 * A paused queue still counts as running until its worker has stopped.
	 */
	public final boolean isRunning() {
		boolean isRunning = true;
		if (paused) {
			isRunning = false;
			if (worker != null && !worker.isStopped()) {
				isRunning = true;
			}
		}
		return isRunning;
	}
	
	/**
	 * With a worker present, this also drops the listener, clears every request's fields, and
	 * empties tasks, so that tasks can be added and started again. Without a worker it only sets
	 * paused.
	 */
	public final void stop() {
		paused = true;
		if (worker != null) {
			listener = null;
			worker.stop();
			worker = null;
			if (tasks != null) {
				for (int i = 0; i < tasks.size(); i++) {
	                  TaskState task = tasks.get(i);
	                  if (task.request != null) {
	                	  task.request.tag = null;
	                	  task.request.progressListener = null;
	                      task.request.callback  = null;
	                      task.request.extra = null;
	                      task.request.savePath = null;
	                      task.request.url = null;
	                  }
			      }
			      tasks.clear();
			}
			listener = null;
		}
	}
}
