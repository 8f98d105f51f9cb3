/*
 * Shows the camera preview under a translucent GL view and turns shutter requests into saved
 * photos. Its package-visible fields are the state that the helper classes share. SurfaceCallback
 * and PreviewRestartTask open, configure and start the camera. takePicture goes through
 * AutoFocusTask and AutoFocusListener, or calls the camera directly. PictureListener hands each
 * JPEG to photoProcessor, and PictureSaveListener uses handler, displayOrientation and saveDelay.
 * The previewing and focusing flags track the camera state across these callbacks and threads. The
 * static current points at the resumed instance.
 */
package com.brilezo.cube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.ObserverHolder;
import com.brilezo.cube.activate.StatisticsHelper;
import com.brilezo.cube.threadpool.ThreadPool;
import com.telmerex.statistics.TelmerexAgent;

import java.util.List;

@SuppressLint("NewApi")
public class CubeActivity extends Activity implements Handler.Callback {
    /**
     * Set on every start and cleared on every stop of the preview, here and in the helpers.
     * startPreview and stopPreview use it to skip calls that would change nothing.
     */
    boolean previewing = false;
    Camera camera;
    Handler handler;
    ThreadPool photoProcessor;
    /**
     * Index of the first back-facing camera, or -1 when there is none. PreviewRestartTask sets it
     * before opening the camera, and configureCamera reads it for the camera's facing and mounting
     * angle.
     */
    int cameraId;
    public static CubeActivity current;
    /**
     * Degrees (0, 90, 180 or 270) passed to setDisplayOrientation. PictureSaveListener rotates
     * each saved photo by the same amount.
     */
    int displayOrientation;
    private int savedOrientation;
    private MySurfaceView glView;
    /**
     * While true, takePicture only starts focusing, and the shot is taken later from
     * AutoFocusListener.
     */
    private boolean autoFocusEnabled = true;
    /**
     * Delay in milliseconds before the 2005 tick message during a save. Each resume sets it to
     * 1000, and each successful save replaces it with the time that save took.
     */
    int saveDelay;
    SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder;
    /**
     * True from the start of a focus cycle until AutoFocusListener has asked for the picture.
     * takePicture drops any request that arrives while it is set.
     */
    boolean focusing = false;
    /**
     * Limit for the left and top of focus squares in the camera area range of -1000 to 1000. It is
     * also the weight that AutoFocusTask gives each focus and metering area.
     */
    int focusBound = 800;
    /**
     * Each callback is created once per activity and keeps a reference back to it.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    BroadcastReceiver exitReceiver = new ExitReceiver(this);
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
    Camera.PictureCallback pictureCallback = new PictureListener(this);

    /**
     * Returns max when value >= max, min when value < min, otherwise value; assumes min <= max.
     * Example: clamp(900, -800, 800) is 800 and clamp(-900, -800, 800) is -800.
     */
    private static int clamp(int value, int min, int max) {
        return value >= max ? max : value < min ? min : value;
    }

    /**
     * Builds a square of side scale * 200 whose left and top are clamped to plus or minus
     * focusBound: scale 1.0 gives 200 units, 1.5 gives 300. It reads the preview size from the
     * camera on every call, so the camera must be open.
     */
    Rect buildFocusRect(float x, float y, float scale) {
        int focusAreaSize = (int) (scale * 200.0f);
        // Maps x from 0 to the preview width onto -1000 to 1000. Example: with a 1920-wide
        // preview, x = 540 gives 540/1920*2000-1000 = -437.5, which the cast truncates to -437.
        int left = (int) ((x / ((float) this.getPreviewSize().width) * 2000.0f - 1000.0f));
        int top = (int) ((y / ((float) this.getPreviewSize().height) * 2000.0f - 1000.0f));
        // Subtracting half the side centres the square on the point before clamping. Example: -437
        // - 100 = -537, which lies within ±800 and is kept.
        left = CubeActivity.clamp(left - focusAreaSize / 2, -focusBound, focusBound);
        top = CubeActivity.clamp(top - focusAreaSize / 2, -focusBound, focusBound);
        RectF first = new RectF((float) left, (float) top, (float) (left + focusAreaSize), (float) (top + focusAreaSize));
        return new Rect(Math.round(first.left), Math.round(first.top), Math.round(first.right), Math.round(first.bottom));
    }

    /**
     * Prefers sizes whose width/height is within 0.05 of width/height and, among those, the one
     * whose height is closest to height. Example: for 1920x1080 the target is 1.778, and 1280x720
     * qualifies with a height difference of 360. The strict < keeps the first of equal candidates.
     * A null list returns null.
     */
    @SuppressWarnings("deprecation")
    private static Size chooseSize(List<Size> sizes, int width, int height) {
        Size resultSize = null;
        double minDiffRatio;
        if (sizes != null) {
            double targetRatio = (double) width / (double) height;
            minDiffRatio = Double.MAX_VALUE;
            for (Size size : sizes) {
                double ratio = ((double) size.width) / ((double) size.height);
                if (Math.abs(ratio - targetRatio) <= 0.05d) {
                    if (Math.abs(size.height - height) < minDiffRatio) {
                        resultSize = size;
                        minDiffRatio = Math.abs(size.height - height);
                    }
                }
            }
            // Runs when no size is within 0.05 of the ratio. It then picks by height alone, so a
            // non-empty list always yields a size.
            if (resultSize == null) {
                minDiffRatio = Double.MAX_VALUE;
                for (Size size : sizes) {
                    if (Math.abs(size.height - height) < minDiffRatio) {
                        resultSize = size;
                        minDiffRatio = Math.abs(size.height - height);
                    }
                }
            }
        }
        return resultSize;
    }

    /**
     * Applies settings to the open camera in three steps, each in its own try so that one failure
     * does not stop the others: auto focus mode when supported, preview and picture sizes matched
     * to the screen, and display orientation. SurfaceCallback and PreviewRestartTask call it
     * before starting the preview.
     */
    @SuppressWarnings("deprecation")
    final void configureCamera() {
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains("auto")) {
                parameters.setFocusMode("auto");
            }
            camera.setParameters(parameters);
        } catch (Exception ignored) {
        }
        try {
            parameters = camera.getParameters();
            // The long screen side is the target width and the short side the target height. A
            // null result makes the size call throw, which is caught below, and both sizes then
            // stay unchanged.
            Size pSize = CubeActivity.chooseSize(parameters.getSupportedPreviewSizes(), AppState.maxScreenSide, AppState.minScreenSide);
            parameters.setPreviewSize(pSize.width, pSize.height);
            Size pSize2 = CubeActivity.chooseSize(parameters.getSupportedPictureSizes(), AppState.maxScreenSide, AppState.minScreenSide);
            parameters.getSupportedPictureSizes();
            parameters.setPictureSize(pSize2.width, pSize2.height);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int degrees = 0;
            Camera camera = this.camera;
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            // Screen rotation constant, converted to degrees below
            int degrees2 = getWindowManager().getDefaultDisplay().getRotation();
            switch (degrees2) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            // Example for a front camera mounted at 270 with the screen at 90: (270+90)%360 = 0,
            // then (360-0)%360 = 0. The extra step offsets the horizontal mirroring of the front
            // preview.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees2 = (cameraInfo.orientation + degrees) % 360;
                degrees = (360 - degrees2) % 360; // compensate the mirror
            } else { // back-facing
                // Example for a back camera mounted at 90 with the screen at 0: (90-0+360)%360 =
                // 90. Adding 360 keeps the result non-negative when the screen angle is larger
                // than the mounting angle.
                degrees = (cameraInfo.orientation - degrees + 360) % 360;
            }
            this.displayOrientation = degrees;
            camera.setDisplayOrientation(degrees);
            camera.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queries the camera parameters on every call, so the camera must be open.
     */
    @SuppressWarnings("deprecation")
    private Camera.Size getPreviewSize() {
        return this.camera.getParameters().getPreviewSize();
    }

    @SuppressWarnings("deprecation")
    public final void stopPreview() {
        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }

    @SuppressWarnings("deprecation")
    public final void startPreview() {
        if (this.camera != null) {
            // The pool that PictureListener hands photos to is created here on first use.
            if (this.photoProcessor == null) {
                this.photoProcessor = new ThreadPool(1);
            }
            if (this.previewing) {
                return;
            }
            this.camera.startPreview();
            this.previewing = true;
        }
    }

    /**
     * Restarts the preview if needed, because the camera takes pictures only while previewing.
     * With auto focus on, it only starts an AutoFocusTask thread and returns. A call made while a
     * focus cycle runs is dropped, not queued.
     */
    @SuppressWarnings("deprecation")
    public final void takePicture() {
        if (this.camera != null) {
            if (!this.previewing) {
                this.camera.startPreview();
                this.previewing = true;
            }
            if (this.autoFocusEnabled) {
                if (this.focusing) {
                    return;
                }
                this.focusing = true;
                new Thread(new AutoFocusTask(this)).start();
                return;
            }
            this.camera.takePicture(null, null, this.pictureCallback);
            this.displayOrientation = this.savedOrientation;
        }
    }

    /**
     * Returns true for codes 2005 and 2006 so that the Handler does no further handling of them;
     * any other code returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case 2005: // scheduled while a snapshot is being saved
                if (ObserverHolder.observer != null) {
                    ObserverHolder.observer.onTick();
                }
                break;
            case 2006: // sent shortly after the camera has been opened
                if (this.previewing && this.camera != null) {
                    this.camera.stopPreview();
                    this.previewing = false;
                }
                break;
            default:
                processed = false;
        }
        return processed;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cube_main);
        this.glView = (MySurfaceView) findViewById(R.id.myview);
        handler = new Handler(this);
        this.surfaceView = (SurfaceView) findViewById(R.id.preview);
        // WHEN_DIRTY makes MySurfaceView mark itself for its own render thread, which it starts on
        // each resume.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        SurfaceHolder mSurfaceHolder = this.surfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this.surfaceCallback);
        IntentFilter mExitFilter = new IntentFilter();
        mExitFilter.addAction("com.brilezo.cube.stop_cube_run");
        mExitFilter.addAction("com.brilezo.cube.exit_cube_activity");
        // Either action finishes this activity through ExitReceiver. The receiver is unregistered
        // in onDestroy.
        registerReceiver(exitReceiver, mExitFilter);
        StatisticsHelper.initStatistics(getApplicationContext());
    }

    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup group has its own try, so a failure in one still lets the later groups run.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            current = null;
            if (this.glView != null) {
                this.glView.destroyDrawingCache();
                this.glView = null;
            }
            if (this.photoProcessor != null) {
                this.photoProcessor.shutdown();
                this.photoProcessor = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            // The camera is still set here only if surfaceDestroyed has not already released it
            // and cleared the field.
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
            this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
            this.surfaceCallback = null;
            this.surfaceView = null;
            System.gc();
            System.runFinalization();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            TelmerexAgent.getInstance().stopAgent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and handled on key up, where the activity finishes.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        this.glView.onPause();
        // current is cleared on pause, so it refers to an activity only while that activity is
        // resumed.
        current = null;
    }

    protected void onResume() {
        super.onResume();
        this.glView.onResume();
        if (AppState.cubeRotator != null) {
            AppState.cubeRotator.onReset();
        }
        current = this;
        saveDelay = 1000;
    }
}
