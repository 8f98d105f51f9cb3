/*
 * Runnable that reads the default adapter's state, a BluetoothAdapter STATE_* value, and passes it
 * as an int to the callback.
 */
package com.brilezo.cube.util;

import android.bluetooth.BluetoothAdapter;

final class BluetoothStateTask implements Runnable {

	final ValueCallback callback;

	BluetoothStateTask(ValueCallback mCallback) {
		this.callback = mCallback;
	}

	@Override
	public final void run() {
		// Without an adapter the state stays STATE_OFF; an exception means no callback.
		int currentState = BluetoothAdapter.STATE_OFF;
		try {
			BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
			if (blueAdapter != null) {
				// Transitional values such as STATE_TURNING_ON are passed on unchanged.
				currentState = blueAdapter.getState();
			}
			if (this.callback != null) {
				callback.onValueChanged(currentState);
			}
		} catch (Exception e) {
		}
	}
}
