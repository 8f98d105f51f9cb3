package com.brilezo.cube;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
    final CubeActivity activity;

    AutoFocusListener(CubeActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the picture whether or not focus succeeded. Clearing focusing, also when taking the
     * picture throws, lets the next takePicture start a new focus.
     */
    @SuppressWarnings("deprecation")
    public final void onAutoFocus(boolean success, Camera camera) {
        try {
            this.activity.camera.takePicture(null, null, this.activity.pictureCallback);
            this.activity.focusing = false;
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.focusing = false;
        }
    }
}
