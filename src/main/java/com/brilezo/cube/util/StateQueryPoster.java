/*
 * Runnable that wraps its callback in a StateCallbackAdapter and posts a BluetoothStateTask to the
 * main looper.
 */
package com.brilezo.cube.util;

import android.os.Handler;
import android.os.Looper;

final class StateQueryPoster implements Runnable {

	final ValueCallback callback;

	StateQueryPoster(ValueCallback mCallback) {
		this.callback = mCallback;
	}

	@Override
	public final void run() {
		StateCallbackAdapter mPoster = new StateCallbackAdapter(this);
		BluetoothStateTask mTask = new BluetoothStateTask(mPoster);
		Handler mHandler = new Handler(Looper.getMainLooper());
		// When this already runs on the main thread, posting again defers the read by one more
		// pass of the main message queue.
		mHandler.post(mTask);
	}
}
