package com.brilezo.cleaner.panel;

import com.brilezo.cube.util.ValueCallback;

/**
 * Listens to toggle value change.
 */
final class FixedSlotToggleListener implements ValueCallback {
    /**
     * Toggle slot index.
     */
    final int slot;
    /**
     * The screen this listener belongs to.
     */
    final ToggleManager screen;

    /**
     * Creates a listener instance.
     *
     * @param screen the screen this listener belongs to.
     */
    FixedSlotToggleListener(ToggleManager screen) {
        this.screen = screen;
        // This listener always drives slot 7, unlike ToggleListener, which takes its slot as an
        // argument.
        this.slot = 7;
    }

    /**
     * Integer values are ignored; only on/off changes are handled.
     */
    @Override
    public final void onValueChanged(int i) {
    }

    @Override
    public final void onValueChanged(boolean b) {
        if (b) {
            // The state is stored as 1 or 0 before toggle runs, so toggle reads the new value.
            screen.states[slot] = 1;
        } else {
            screen.states[slot] = 0;
        }
        screen.updateBluetooth(slot);
    }

}
