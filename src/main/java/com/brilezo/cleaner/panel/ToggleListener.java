package com.brilezo.cleaner.panel;

import com.brilezo.cube.util.ValueCallback;

/**
 * Listens to toggle state changes.
 */
final class ToggleListener implements ValueCallback {
    /**
     * The screen this listener belongs to.
     */
    final ToggleManager screen;
    /**
     * Toggle slot index.
     */
    final int slot;

    /**
     * Creates a listener instance.
     *
     * @param screen the screen this listener belongs to.
     * @param slot   the index of the toggle.
     */
    ToggleListener(ToggleManager screen, int slot) {
        // Slot indexes the screen's states array, so it must be a valid index into it.
        this.screen = screen;
        this.slot = slot;
    }

    /**
     * Integer values are ignored; only on/off changes are handled.
     */
    @Override
    public final void onValueChanged(int i) {
    }

    @Override
    public final void onValueChanged(boolean b) {
        // The state is written before toggle runs, so toggle sees the new value.
        screen.states[slot] = b ? (byte) 1 : (byte) 0;
        screen.updateBluetooth(slot);
    }

}
