/*
 * Runs on a worker thread that CubeActivity.takePicture starts, so that the camera focuses on the
 * middle of the screen before a shot. It asks buildFocusRect for a 200-unit focus square and a
 * 300-unit metering square around that point. When the device supports such areas, it sets them on
 * the camera parameters with focusBound as their weight. It then starts autoFocus with the
 * activity's AutoFocusListener, which takes the picture.
 */
package com.brilezo.cube;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;

import com.brilezo.app.AppState;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
final class AutoFocusTask implements Runnable {
    final CubeActivity activity;

    AutoFocusTask(CubeActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public final void run() {
        Camera.Parameters parameters;
        // x is half the short screen side and y is half the long side, which puts the point at the
        // centre of the screen.
        float x = AppState.minScreenSide >> 1, y = AppState.maxScreenSide >> 1;
        try {
            try {
                Rect focusRect, meteringRect;
                focusRect = this.activity.buildFocusRect(x, y, 1.0f);
                meteringRect = this.activity.buildFocusRect(x, y, 1.5f);
                parameters = this.activity.camera.getParameters();
                parameters.setFocusMode("auto");
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Area> focusAreas = new ArrayList<Area>();
                    focusAreas.add(new Area(focusRect, this.activity.focusBound));
                    parameters.setFocusAreas(focusAreas);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Area> meteringAreas = new ArrayList<Area>();
                    meteringAreas.add(new Area(meteringRect, this.activity.focusBound));
                    parameters.setMeteringAreas(meteringAreas);
                }
            } catch (Exception e) {
                // Returning here still runs the finally block, so autoFocus starts even when the
                // areas could not be built or set.
                return;
            }
            try {
                this.activity.camera.setParameters(parameters);
            } catch (Exception ignored) {
            }
        } finally {
            this.activity.camera.autoFocus(this.activity.autoFocusCallback);
        }
    }
}
