/*
 * Runs on the UI handler about a second after the preview surface is created, and opens the camera
 * for CubeActivity. It releases any camera still held in AppState.cameraRef, picks the first
 * back-facing camera, opens and configures it, and stores a weak reference to it in AppState. It
 * then schedules message 2006 and, in a separate step, attaches the preview to the stored surface
 * holder and starts it.
 */
package com.brilezo.cube;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.brilezo.app.AppState;

import java.lang.ref.WeakReference;

final class PreviewRestartTask implements Runnable {
    final SurfaceCallback callback;

    PreviewRestartTask(SurfaceCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public final void run() {
        // Without the camera feature nothing is opened, but a camera the activity already holds is
        // still reconfigured and previewed below.
        boolean hasFeature = this.callback.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        try {
            if (hasFeature) {
                // The camera tracked in AppState is released first, because a camera can be open
                // in only one place at a time.
                if (AppState.cameraRef != null) {
                    Camera oldCamera = AppState.cameraRef.get();
                    if (oldCamera != null) {
                        oldCamera.release();
                    }
                    AppState.cameraRef.clear();
                }

                int cameraId = -1;
                int n = Camera.getNumberOfCameras();
                for (int i = 0; i < n; i++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
                callback.activity.cameraId = cameraId;
                // When no back-facing camera was found, cameraId stays -1 and Camera.open() is
                // called without an index.
                this.callback.activity.camera = callback.activity.cameraId >= 0 ? Camera.open(callback.activity.cameraId) : Camera.open();
                this.callback.activity.previewing = false;
                this.callback.activity.configureCamera();
                AppState.cameraRef = new WeakReference<Camera>(this.callback.activity.camera);
                this.callback.activity.handler.sendEmptyMessageDelayed(2006, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the opening step failed, as long as the activity still holds a
        // camera. configureCamera runs again here, before the surface is attached.
        try {
            if (this.callback.activity.camera != null) {
                this.callback.activity.configureCamera();
                this.callback.activity.camera.setPreviewDisplay(this.callback.activity.surfaceHolder);
                this.callback.activity.camera.startPreview();
                this.callback.activity.previewing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
