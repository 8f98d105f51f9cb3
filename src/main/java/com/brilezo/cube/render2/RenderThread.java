/*
 * Requests a frame from its HelpSurfaceView every AppState.framePeriod milliseconds while the
 * view's running flag is set, making no request while the view is not in mode 0.
 */
package com.brilezo.cube.render2;

import com.brilezo.app.AppState;

final class RenderThread extends Thread {
    final HelpSurfaceView surfaceView;

    RenderThread(HelpSurfaceView view) {
        super();
        this.surfaceView = view;
    }

    public final void run() {
        AppState.resetFrameRate();
        while (this.surfaceView.running) {
            try {
                if (this.surfaceView.renderContinuously) this.surfaceView.requestRender();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            try {
                // An interrupt only cuts the sleep short; the loop ends only when running turns
                // false.
                Thread.sleep(AppState.framePeriod);
            } catch (InterruptedException ignored2) {
            }
        }
    }
}
