/*
 * Writes a boolean result into one slot of the owning ToggleManager as 1 or 0, then refreshes that
 * slot's icon; integer values are ignored.
 */
package com.brilezo.cleaner.panel;

import com.brilezo.cube.util.ValueCallback;

final class ToggleCallback implements ValueCallback {
	final int index;
	final ToggleManager owner;

	ToggleCallback(ToggleManager panel, int index) {
		this.owner = panel;
		this.index = index;
	}

	@Override
	public final void onValueChanged(boolean val) {
		this.owner.states[this.index] = (byte) (val ? 1 : 0);
		this.owner.updateBluetooth(this.index);
	}

	@Override
	public final void onValueChanged(int value) {
	}
}
