/*
 * Receives the outcome of an IP list request for an IpRequestThread. Each callback clears the
 * thread's running flag; onError and onProgress also fire the refresh callback, while onSuccess
 * does not.
 */
package com.brilezo.cube.download;

import com.brilezo.cube.net.ResponseListener;

final class IpRequestHandler implements ResponseListener {
	final IpRequestThread owner;

	IpRequestHandler(IpRequestThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onError(Exception hint) {
		// Cleared first, so isBusy turns false once 15 seconds have passed since the thread
		// started.
		this.owner.running = false;
		try {
			if (this.owner.callback != null) {
				new StringBuilder("failed to request the ip data,an exception happen:").append(hint);
				this.owner.callback.onDone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSuccess(Object result) {
		owner.running = false;
	}
	
	@Override
	public final void onProgress(Object result) {
		owner.running = false;
		try {
			if (owner.callback != null)
				owner.callback.onDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
