/*
 * Ties the camera's lifetime to the preview SurfaceView. surfaceCreated schedules a
 * PreviewRestartTask one second later to open the camera. surfaceChanged stops the preview,
 * reconfigures the camera and restarts it on the new surface. surfaceDestroyed stops and releases
 * the camera, clears AppState.cameraRef and stops any TextureCache loading. The holder is kept on
 * the activity so that PreviewRestartTask can attach the camera to it.
 */
package com.brilezo.cube;

import android.view.SurfaceHolder;

import com.brilezo.app.AppState;
import com.brilezo.cache2.TextureCache;

final class SurfaceCallback implements SurfaceHolder.Callback {

    final CubeActivity activity;

    SurfaceCallback(CubeActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            // Stored before the surface check, so PreviewRestartTask can use the holder later even
            // when this call returns early.
            this.activity.surfaceHolder = surfaceHolder;
            if (this.activity.surfaceView.getHolder().getSurface() == null) return;

            if (this.activity.camera != null) {
                // The preview is stopped before the camera is reconfigured and given the new
                // surface.
                this.activity.camera.stopPreview();
                this.activity.previewing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.activity.camera != null) {
                this.activity.configureCamera();
                this.activity.camera.setPreviewDisplay(surfaceHolder);
                this.activity.camera.startPreview();
                this.activity.previewing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            this.activity.handler.postDelayed(new PreviewRestartTask(this), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"deprecation"})
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            if (this.activity.camera != null) {
                this.activity.camera.stopPreview();
                this.activity.previewing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.activity.camera != null) {
                // Releasing on surface loss means the camera is opened again, through
                // PreviewRestartTask, on the next surfaceCreated.
                this.activity.camera.release();
                this.activity.camera = null;
            }
            if (AppState.cameraRef != null) {
                AppState.cameraRef.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so that a PreviewRestartTask running later does not attach the camera to a
        // destroyed surface.
        this.activity.surfaceHolder = null;
        if (TextureCache.isLoading()) {
            TextureCache.stopLoading();
        }
    }
}
