/*
 * Receives the JPEG from the camera and queues it on the activity's photoProcessor with a
 * PictureSaveListener that saves it. It then restarts the preview, which the camera stops after
 * each shot.
 */
package com.brilezo.cube;

import android.hardware.Camera;

import com.brilezo.cube.threadpool.TaskRequest;

final class PictureListener implements Camera.PictureCallback {
    final CubeActivity activity;

    PictureListener(CubeActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public final void onPictureTaken(byte[] bytes, Camera camera) {
        try {
            TaskRequest request = new TaskRequest();
            request.data = bytes;
            this.activity.photoProcessor.execute(request, new PictureSaveListener(this));
            camera.startPreview();
            this.activity.previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
