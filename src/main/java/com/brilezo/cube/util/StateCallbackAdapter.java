/*
 * Turns BluetoothStateTask's int state into a boolean for its StateQueryPoster's callback; only
 * STATE_ON maps to true, so turning states read as off.
 */
package com.brilezo.cube.util;

import android.bluetooth.BluetoothAdapter;

final class StateCallbackAdapter implements ValueCallback {

	final StateQueryPoster parent;

	StateCallbackAdapter(StateQueryPoster mParent) {
		this.parent = mParent;
	}

	@Override
	public final void onValueChanged(int state) {
		boolean isOn = state == BluetoothAdapter.STATE_ON;
		parent.callback.onValueChanged(isOn);
	}

	/**
	 * Boolean reports are ignored; only int states are translated.
	 */
	@Override
	public final void onValueChanged(boolean value) {
	}
}
