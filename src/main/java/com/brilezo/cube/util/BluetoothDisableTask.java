/*
 * Runnable that asks the default Bluetooth adapter to turn off and hands the callback the negated
 * result, so false means the request was accepted.
 */
package com.brilezo.cube.util;

import android.bluetooth.BluetoothAdapter;

final class BluetoothDisableTask implements Runnable {
	final ValueCallback callback;
	BluetoothDisableTask(ValueCallback mCallback){
		this.callback = mCallback;
	}
	@Override
	public final void run() {
		boolean result = false;
		try {
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter this throws; the error is printed and no callback runs.
			result = mAdapter.disable();
			if (this.callback != null) {
				callback.onValueChanged(!result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
