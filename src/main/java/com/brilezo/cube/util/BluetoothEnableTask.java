/*
 * Runnable that asks the default adapter to turn on and tells the callback whether that request
 * was accepted, not whether Bluetooth is on yet; exceptions skip the callback.
 */
package com.brilezo.cube.util;

import android.bluetooth.BluetoothAdapter;

final class BluetoothEnableTask implements Runnable {

	final ValueCallback callback;

	BluetoothEnableTask(ValueCallback mCallback) {
		this.callback = mCallback;
	}

	@Override
	public final void run() {
		boolean result = false;
		try {
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			// Without an adapter the result is false.
			result = mAdapter != null && mAdapter.enable();
			if (this.callback != null) {
				callback.onValueChanged(result);
			}
		} catch (Exception e) {
		}
	}
}
