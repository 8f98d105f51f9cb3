/*
 * Per-request state kept by DownloadQueue: the request, its retry count, and fallback hosts with
 * weights copied from the IP cache. pickNextHost draws a weighted random host, points the request
 * URL at it with the stored path, and removes that host from the list, so each copied host is
 * tried once before the queue drops the task.
 */
package com.brilezo.cube.download;

import java.util.List;
import java.util.Random;

final class TaskState {
	final DownloadQueue owner;
	boolean ipLoaded;
	List<String> hosts;
	List<Integer> hostWeights;
	boolean enabled;
	DownloadTaskInfo request;
	boolean hostSwitched;
	short retryCount;
	int maxRetries;
	boolean useIpPool;
	String path;
	String host;

	TaskState(DownloadQueue queue, DownloadTaskInfo task) {
		this.owner = queue;
		this.enabled = true;
		this.request = task;

		this.hostSwitched = false;
		this.retryCount = 0;
		this.useIpPool = false;
		if (this.useIpPool) {
			String urlStr = this.request.url;
			int pos = urlStr.indexOf("://");
			String tmp = urlStr.substring(pos + 3);
			int slashIndex = tmp.indexOf("/");
			String domain = tmp.substring(0, slashIndex);
			this.host = ("http://" + domain);
			this.path = tmp.substring(slashIndex);
			this.request.url = (this.host + this.path);
		}

	}

	/**
	 * Maps pos in 0..99 through cumulative percentage shares: weights 1 and 3 give 25 and 75, so
	 * pos 0 to 25 picks 0 and 26 to 99 picks 1; a pos outside every share falls back to 0.
	 */
	private int pickWeightedIndex(int pos) {
		int ret = 0;
		float sum = 0.0F;
		int total = 0;
		int i = 0;
		int n = this.hostWeights.size();
		for (int j = 0; j < n; j++) {
			total += this.hostWeights.get(j).intValue();
		}
		for (i = 0; i < n; i++) {
			float p = this.hostWeights.get(i).intValue() * 100.0F / total;
			if ((pos >= sum) && (pos <= sum + p)) {
				return i;
			}
			sum += p;
		}
		return ret;
	}

	private void switchHost(String host) {
		this.hostSwitched = false;
		this.retryCount = 0;
		if (host.startsWith("http://"))
			this.request.url = (host + this.path);
		else {
			this.request.url = ("http://" + host + this.path);
		}
		if (!(this.request.url.endsWith(".jpg")))
			this.request.url = (this.request.url + ".jpg");
	}

	final void pickNextHost() {
		if (this.hosts != null) {
			// With one host left it is used and both lists are dropped, so the queue's next hosts
			// check finds none.
			if (this.hosts.size() == 1) {
				switchHost(this.hosts.get(0));
				this.hosts = null;
				this.hostWeights = null;
			} else {
				int pos = 0;
				Random random = new Random(System.currentTimeMillis());
				int ranInt = random.nextInt();
				random.setSeed(System.currentTimeMillis() + random.nextInt());
				ranInt += random.nextInt();
				// Negating Integer.MIN_VALUE leaves it negative, giving a negative pos that
				// pickWeightedIndex maps to index 0.
				if (ranInt < 0) {
					ranInt = -ranInt;
				}
				pos = ranInt % 100;
				int index = pickWeightedIndex(pos);
				switchHost(this.hosts.get(index));
				this.hosts.remove(index);
				this.hostWeights.remove(index);
			}
		}
	}
}
