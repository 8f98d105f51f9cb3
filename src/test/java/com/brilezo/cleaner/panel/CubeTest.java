package com.brilezo.cleaner.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.CubeRenderer;
import com.brilezo.cube.activity.SnapPicListActvity;
import com.brilezo.render.RenderObject;
import com.brilezo.render.ScreenRay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CubeRenderer renderer;
    private CubeRotator cube;

    @Before
    public void openCube() throws Exception {
        AppState.appContext = app;
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        AppState.minScreenSide = dm.widthPixels;
        AppState.maxScreenSide = dm.heightPixels;
        AppState.updateScale();
        com.brilezo.cube.activity.AppsTest.install("com.example.mail", 1);
        com.brilezo.cube.activity.AppsTest.install("com.example.maps", 1);
        Robolectric.buildActivity(CubeActivity.class).setup();
        AppState.frameManager = null;
        renderer = new CubeRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, AppState.minScreenSide, AppState.maxScreenSide);
        cube = AppState.frameManager;
        long end = System.currentTimeMillis() + 15000;
        while (!cube.initialized) {
            assertTrue("the cube never loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        frames(40);
    }

    @After
    public void closeCube() {
        AppState.frameManager = null;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) renderer.onDrawFrame(null);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        renderer.onTouch(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private Object activeFace() throws Exception {
        Field f = CubeRotator.class.getDeclaredField("activeFace");
        f.setAccessible(true);
        return f.get(cube);
    }

    /** The middle of the screen points whose pick rays hit the object, found with the app's own ray code. */
    private float[] screenPointOf(RenderObject item, RenderObject... others) {
        float[] sum = new float[3];
        for (int y = 0; y < AppState.maxScreenSide; y += 3) {
            for (int x = 0; x < AppState.minScreenSide; x += 3) {
                float[] ray = ScreenRay.computeRay(x, y, AppState.minScreenSide, AppState.maxScreenSide,
                        AppState.density, AppState.pivotY, AppState.offsetX, AppState.baseScale);
                com.brilezo.c.render.Vector3 near = new com.brilezo.c.render.Vector3();
                com.brilezo.c.render.Vector3 far = new com.brilezo.c.render.Vector3();
                com.brilezo.c.render.Vector3 dir = new com.brilezo.c.render.Vector3();
                near.set(ray[0], ray[1], ray[2]);
                far.set(ray[3], ray[4], ray[5]);
                dir.subtract(far, near);
                boolean other = false;
                for (RenderObject o : others) other |= o.computeWorldBounds().intersectRay(near, dir) < 1f;
                if (!other && item.computeWorldBounds().intersectRay(near, dir) < 1f) {
                    sum[0] += x;
                    sum[1] += y;
                    sum[2]++;
                }
            }
        }
        assertTrue("no screen point hits " + item, sum[2] > 0);
        return new float[]{sum[0] / sum[2], sum[1] / sum[2]};
    }

    @Test
    public void theCubeLoadsItsFiveFacesFromTheShippedFiles() {
        assertTrue(AppState.packageLabel.contains("aNormal"));
        assertNotNull(cube.primaryFace);
        assertTrue(cube.secondaryFace instanceof KittyObject);
        assertTrue(cube.tertiaryFace instanceof ToggleManager);
        assertTrue(cube.positiveFace instanceof CleanerItem);
        assertTrue(cube.negativeFace instanceof SnapCarousel);
        assertEquals(9, cube.tertiaryFace.touchables.size());
    }

    @Test
    public void theStopBroadcastClosesTheCubeScreen() {
        CubeActivity screen = CubeActivity.current;
        app.sendBroadcast(new Intent("com.brilezo.cube.stop_cube_run"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDragTurnsTheCubeToAnotherFace() throws Exception {
        Object front = activeFace();
        float cx = AppState.minScreenSide / 2f;
        float cy = AppState.maxScreenSide / 2f;
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, cx + 15 * i, cy);
        touch(MotionEvent.ACTION_UP, cx + 300, cy);
        frames(20);
        assertNotEquals(front, activeFace());
    }

    @Test
    public void aTapOnAShortcutLaunchesTheApp() throws Exception {
        AppShortcutPanel shortcuts = (AppShortcutPanel) cube.primaryFace;
        AppUsageTrackerAccess.refresh();
        frames(2);
        float[] p = screenPointOf(shortcuts.touchables.get(0));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        long end = System.currentTimeMillis() + 5000;
        Intent launch;
        while ((launch = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue(System.currentTimeMillis() < end);
            frames(1);
            Thread.sleep(20);
        }
        assertTrue(launch.getComponent().getPackageName().startsWith("com.example.ma"));
    }

    /** The device's per-process memory figures, which Robolectric's ActivityManager leaves out. */
    @org.robolectric.annotation.Implements(ActivityManager.class)
    public static class MemoryInfoShadow extends org.robolectric.shadows.ShadowActivityManager {
        @org.robolectric.annotation.Implementation
        protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            android.os.Debug.MemoryInfo[] infos = new android.os.Debug.MemoryInfo[pids.length];
            for (int i = 0; i < infos.length; i++) infos[i] = new android.os.Debug.MemoryInfo();
            return infos;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = MemoryInfoShadow.class)
    public void theCleanerKillsBackgroundProcessesButItsOwn() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : new String[]{"com.example.mail", app.getPackageName(), "com.brilezo.lock.pad"}) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, processes.size() + 100, new String[]{pkg});
            info.importance = 400;
            processes.add(info);
        }
        shadowOf(am).setProcesses(processes);
        CleanerItem cleaner = (CleanerItem) cube.positiveFace;
        cleaner.onItemReleased(cleaner.touchables.get(0));
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(am).getBackgroundPackage() == null || AppState.cameraReady) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void theRotationToggleLocksTheScreen() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ToggleManager toggles = (ToggleManager) cube.tertiaryFace;
        toggles.init();
        toggles.onItemReleased(toggles.touchables.get(6));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        toggles.onItemReleased(toggles.touchables.get(6));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void theKittyPlaysItsSprite() throws Exception {
        KittyObject kitty = (KittyObject) cube.secondaryFace;
        kitty.onItemReleased(kitty.touchables.get(0));
        Field spinning = KittyObject.class.getDeclaredField("spinning");
        spinning.setAccessible(true);
        assertTrue((Boolean) spinning.get(kitty));
    }

    /** Upward drags until the camera face is in front. */
    private void turnToThePhotoFace() throws Exception {
        float cx = AppState.minScreenSide / 2f;
        float cy = AppState.maxScreenSide / 2f;
        for (int turn = 0; turn < 4 && activeFace() != cube.negativeFace; turn++) {
            touch(MotionEvent.ACTION_DOWN, cx, cy);
            for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, cx, cy - 15 * i);
            touch(MotionEvent.ACTION_UP, cx, cy - 300);
            frames(20);
        }
        assertEquals(cube.negativeFace, activeFace());
    }

    @Test
    public void thePhotoStripOpensThePhotoList() throws Exception {
        turnToThePhotoFace();
        Field button = SnapCarousel.class.getDeclaredField("button");
        button.setAccessible(true);
        frames(2);
        float[] p = screenPointOf((RenderObject) button.get(cube.negativeFace), cube.negativeFace.touchables.get(0));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(SnapPicListActvity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera that hands over a real JPEG, as a device's does; Robolectric's gives no bytes. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class JpegCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera real;

        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(com.brilezo.cube.activity.PhotosTest.jpeg(640, 480), real);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = JpegCamera.class)
    public void theShutterSavesAPhotoThatSlidesIntoTheFace() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.view.SurfaceView preview = CubeActivity.current.findViewById(com.telmerex.androidcube.R.id.preview);
        for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        turnToThePhotoFace();
        SnapCarousel photos = (SnapCarousel) cube.negativeFace;
        photos.onItemReleased(photos.touchables.get(0));
        long end = System.currentTimeMillis() + 10000;
        android.hardware.Camera camera = null;
        while (camera == null || !shadowOf(camera).hasRequestedAutoFocus()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            Field f = CubeActivity.class.getDeclaredField("camera");
            f.setAccessible(true);
            camera = (android.hardware.Camera) f.get(CubeActivity.current);
        }
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        while (photos.pics.isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "AndroidCube/SnapPic").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), photos.pics.get(0).getPath());
    }
}
