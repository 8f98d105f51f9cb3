package com.brilezo.cube.download;

public final class IpRequestThread extends Thread {
	public IpRequestThread(IpRefreshCallback callback) {
		this.callback = callback;
		// Busy from creation, so a second refresh before run starts makes no second thread.
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Busy while running, or for 15 s after start even if the request already ended.
	 */
	public final boolean isBusy() {
		boolean ret = false;
		if (this.running)
			ret = true;
		else if (System.currentTimeMillis() - this.startTime < 15000L)
			ret = true;
		return ret;
	}
	
	@Override
	public final void run() {
		this.running = true;
		this.startTime = System.currentTimeMillis();
		new IpRequestHandler(this);
	}
	
	IpRefreshCallback callback;
	boolean running;
	private long startTime;
}
