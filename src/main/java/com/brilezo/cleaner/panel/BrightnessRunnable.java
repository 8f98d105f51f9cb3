package com.brilezo.cleaner.panel;

import android.view.Window;
import android.view.WindowManager;

import com.brilezo.cube.CubeActivity;

/**
 * Sets the screen brightness.
 */
final class BrightnessRunnable implements Runnable {
    /**
     * The screen this runnable belongs to.
     */
    final ToggleManager screen;
    /**
     * Brightness to set.
     */
    final int brightness;

    /**
     * Creates a runnable instance.
     *
     * @param screen     the screen this runnable belongs to.
     * @param brightness brightness of the screen.
     */
    BrightnessRunnable(ToggleManager screen, int brightness) {
        // Brightness is on a 0-255 scale, or -1 to fall back to the system setting.
        this.screen = screen;
        this.brightness = brightness;
    }

    @Override
    public final void run() {
        try {
            Window window = CubeActivity.current.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // 0.003921569 is 1/255, which maps 0-255 onto the window's 0.0-1.0 range. For
                // example, 128 gives about 0.502 and 255 gives 1.0. -1 is passed through
                // unchanged, and a negative value makes the window follow the system brightness.
                params.screenBrightness =
                        brightness == -1 ? -1 : brightness * 0.003921569f;
                window.setAttributes(params);
            }
        } catch (Exception e) {
            // Failures are only logged, so a missing or unready activity leaves the brightness as
            // it is.
            e.printStackTrace();
        }
    }
}
