/*
 * Robolectric tests that drive the cube screen the way a user does. openCube installs four
 * launcher apps, starts CubeActivity, creates a CubeRenderer by hand and waits until the rotator
 * it sets up has loaded. Tests then send touch events to the GL view, find where a face or button
 * lies on screen by casting the app's own pick rays, and let time pass by sleeping, idling the
 * main looper and drawing frames together. Results are read from started intents, system settings,
 * saved files, the favourites database and private fields reached by reflection.
 */
package com.brilezo.cleaner.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.CubeRenderer;
import com.brilezo.cube.activity.FavoriteAppAcitvity;
import com.brilezo.cube.activity.PhotosTest;
import com.brilezo.cube.activity.SnapPicListActvity;
import com.brilezo.cube.db2.FavoriteDao;
import com.brilezo.cube.model.FavoriteItem;
import com.brilezo.floating.view.FloatService;
import com.brilezo.render.RenderObject;
import com.brilezo.render.ScreenRay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CubeTest {
    /**
     * Installed before each test in this order, which is also the order the shortcut face is
     * expected to show them in.
     */
    private static final String[] APPS = {"com.example.alpha", "com.example.bravo", "com.example.charlie", "com.example.delta"};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CubeActivity> screen;
    private CubeRenderer renderer;
    private CubeRotator cube;

    @Before
    public void openCube() throws Exception {
        AppState.appContext = app;
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The display's width and height, used below as the surface size and as the area that
        // screenPointOf scans.
        AppState.minScreenSide = dm.widthPixels;
        AppState.maxScreenSide = dm.heightPixels;
        AppState.updateScale();
        for (String pkg : APPS) com.brilezo.cube.activity.AppsTest.install(pkg, 1);
        screen = Robolectric.buildActivity(CubeActivity.class).setup();
        // Cleared after the activity's setup, so the rotator read after onSurfaceChanged can only
        // be one set during these renderer calls.
        AppState.cubeRotator = null;
        renderer = new CubeRenderer();
        // No GL context exists under Robolectric, so the GL arguments are null.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, AppState.minScreenSide, AppState.maxScreenSide);
        cube = AppState.cubeRotator;
        // Loading finishes on another thread; this polls every 20 ms and fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!cube.initialized) {
            assertTrue("the cube never loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Forty frames let the cube settle before a test starts.
        frames(40);
    }

    @After
    public void closeCube() {
        // AppState is static and outlives a test; clearing the rotator keeps one test's cube from
        // being picked up by the next.
        AppState.cubeRotator = null;
    }

    private void frames(int n) {
        // Frames are drawn on the test thread, with no GL surface behind them.
        for (int i = 0; i < n; i++) renderer.onDrawFrame(null);
    }

    /** A touch as the user makes it: to the cube screen's GL view. */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and no meta state is set.
        CubeActivity.current.findViewById(com.telmerex.androidcube.R.id.myview).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger on the middle of the item, held for the given time, then lifted. */
    private void tap(RenderObject item, long heldMillis) throws Exception {
        // Two frames first, so the object's bounds reflect where it is on screen now.
        frames(2);
        float[] p = screenPointOf(item);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        pass(heldMillis);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** Lets the time pass for the app's clocks, both the wall clock and the looper's, drawing frames. */
    private void pass(long millis) throws Exception {
        // Steps of 50 ms: each one sleeps, idles the looper for 50 ms and draws a frame, so 120 ms
        // runs three steps (at 0, 50 and 100).
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            frames(1);
        }
    }

    /** Draws frames until the face's release has run and started an activity. */
    private Intent nextStartedActivity() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Intent started;
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // this polls every 20 ms for up to 5 s.
        while ((started = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("nothing was started", System.currentTimeMillis() < end);
            frames(1);
            Thread.sleep(20);
        }
        return started;
    }

    private Object activeFace() throws Exception {
        // The field is private, so it is read by reflection.
        Field f = CubeRotator.class.getDeclaredField("activeFace");
        f.setAccessible(true);
        return f.get(cube);
    }

    /** The middle of the screen points whose pick rays hit the object, found with the app's own ray code. */
    private float[] screenPointOf(RenderObject item) {
        float[] sum = new float[3];
        // Every third pixel in both directions is tried, which keeps the scan short while still
        // landing on small buttons.
        for (int y = 0; y < AppState.maxScreenSide; y += 3) {
            for (int x = 0; x < AppState.minScreenSide; x += 3) {
                // The ray comes back as six floats: the near point, then the far point.
                float[] ray = ScreenRay.computeRay(x, y, AppState.minScreenSide, AppState.maxScreenSide,
                        AppState.frustumLeft, AppState.frustumTop, AppState.frustumNear, AppState.frustumFar);
                com.brilezo.c.render.Vector3 near = new com.brilezo.c.render.Vector3();
                com.brilezo.c.render.Vector3 far = new com.brilezo.c.render.Vector3();
                com.brilezo.c.render.Vector3 dir = new com.brilezo.c.render.Vector3();
                near.set(ray[0], ray[1], ray[2]);
                far.set(ray[3], ray[4], ray[5]);
                dir.subtract(far, near);
                // A point counts when intersectRay on the object's world bounds returns below 1
                // for the ray from near towards far.
                if (item.computeWorldBounds().intersectRay(near, dir) < 1f) {
                    sum[0] += x;
                    sum[1] += y;
                    sum[2]++;
                }
            }
        }
        assertTrue("no screen point hits " + item, sum[2] > 0);
        // The average of all the hitting points: hits at (0,0), (3,0) and (6,0) give (3,0).
        return new float[]{sum[0] / sum[2], sum[1] / sum[2]};
    }

    @Test
    public void theStopBroadcastClosesTheCubeScreen() {
        CubeActivity screen = CubeActivity.current;
        // Idling runs the broadcast's receiver on the main looper before the check.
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
        // Twenty moves of 15 px carry the finger 300 px right of centre; the twenty frames after
        // lifting let the turn finish.
        for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, cx + 15 * i, cy);
        touch(MotionEvent.ACTION_UP, cx + 300, cy);
        frames(20);
        assertNotEquals(front, activeFace());
    }

    /** The cube screen closed and opened again, as the floating icon opens it. */
    private void reopen() {
        // The old activity goes through pause, stop and destroy before a new one is set up.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(CubeActivity.class).setup();
        frames(40);
    }

    /** The app that a tap on each shortcut slot launches. */
    private List<String> appsOnTheShortcutFace() throws Exception {
        List<String> launched = new ArrayList<>();
        // Slots are tapped in their list order, so the result follows the face's slot order.
        for (RenderObject slot : cube.primaryFace.touchables) {
            tap(slot, 50);
            launched.add(nextStartedActivity().getComponent().getPackageName());
        }
        return launched;
    }

    @Test
    public void eachShortcutLaunchesItsAppAlsoWhenTheScreenOpensAgain() throws Exception {
        // The same order must come back after reopening, so the shortcuts must not depend on the
        // first activity instance.
        assertEquals(Arrays.asList(APPS), appsOnTheShortcutFace());
        reopen();
        assertEquals(Arrays.asList(APPS), appsOnTheShortcutFace());
    }

    /** On the favourites screen, a click on the row of each app, then the screen left; gives its count line. */
    private String chooseFavourites(String... packages) throws Exception {
        ActivityController<FavoriteAppAcitvity> favourites = Robolectric.buildActivity(FavoriteAppAcitvity.class).setup();
        ListView rows = favourites.get().findViewById(com.telmerex.androidcube.R.id.favoriteapplistview);
        // Every launcher activity the package manager knows of; the list must show all of them
        // before any row is clicked.
        int apps = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size();
        PhotosTest.waitFor(() -> rows.getAdapter().getCount() == apps);
        for (String pkg : packages) {
            for (int i = 0; i < apps; i++) {
                if (((FavoriteItem) rows.getAdapter().getItem(i)).getPkgName().equals(pkg)) {
                    // A click on a row that is already chosen removes it, which
                    // favouriteAppsFillTheShortcutFace relies on.
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
                }
            }
        }
        // Read before the screen is destroyed.
        String count = String.valueOf(((TextView) favourites.get().findViewById(com.telmerex.androidcube.R.id.txtappnum)).getText());
        favourites.pause().stop().destroy();
        Set<String> chosen = new HashSet<>();
        for (FavoriteItem item : RecentApps.favorites) chosen.add(item.getPkgName());
        // Waits until the saved favourites hold the same packages as RecentApps.favorites, so the
        // choice is stored before the next screen reads it.
        PhotosTest.waitFor(() -> {
            Set<String> saved = new HashSet<>();
            for (FavoriteItem item : FavoriteDao.loadFavorites()) saved.add(item.getPkgName());
            return saved.equals(chosen);
        });
        return count;
    }

    @Test
    public void favouriteAppsFillTheShortcutFace() throws Exception {
        // Five apps, one more than the four shortcut slots.
        String[] picked = {"com.example.echo", "com.example.foxtrot", "com.example.golf", "com.example.hotel", "com.example.india"};
        for (String pkg : picked) com.brilezo.cube.activity.AppsTest.install(pkg, 1);
        // The cube's service takes the favourites screen's reload broadcast.
        Robolectric.buildService(FloatService.class).create();
        RecentApps.initialized = false;
        // Only four of the five clicks are taken, leaving india out, so the count line shows four
        // of four.
        assertEquals("Selected 4 / 4", chooseFavourites(picked));
        reopen();
        // Compared as sets, since the face's order for chosen favourites is not checked.
        assertEquals(new HashSet<>(Arrays.asList(picked).subList(0, 4)), new HashSet<>(appsOnTheShortcutFace()));
        // Echo's click removes it and frees a slot that india's click then fills, leaving foxtrot
        // through india.
        chooseFavourites("com.example.echo", "com.example.india");
        reopen();
        assertEquals(new HashSet<>(Arrays.asList(picked).subList(1, 5)), new HashSet<>(appsOnTheShortcutFace()));
    }

    /** The device's per-process memory figures, which Robolectric's ActivityManager leaves out. */
    @org.robolectric.annotation.Implements(ActivityManager.class)
    public static class MemoryInfoShadow extends org.robolectric.shadows.ShadowActivityManager {
        @org.robolectric.annotation.Implementation
        protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One empty MemoryInfo per pid, so code that indexes the result by pid position always
            // finds an object.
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
        // Pids 100, 101 and 102 follow the list size; importance 400 is IMPORTANCE_BACKGROUND.
        for (String pkg : new String[]{"com.example.mail", app.getPackageName(), "com.brilezo.lock.pad"}) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, processes.size() + 100, new String[]{pkg});
            info.importance = 400;
            processes.add(info);
        }
        shadowOf(am).setProcesses(processes);
        // Brings the cleaner's face to the front by dragging down in steps of 15 px.
        turnTo(cube.positiveFace, 0, 15);
        tap(cube.positiveFace.touchables.get(0), 50);
        long end = System.currentTimeMillis() + 5000;
        // Polls until a package has been passed to killBackgroundProcesses; the first one seen
        // must be the mail app, not this app.
        while (shadowOf(am).getBackgroundPackage() == null) {
            assertTrue(System.currentTimeMillis() < end);
            frames(1);
            Thread.sleep(20);
        }
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void aTapOnEachToggleActsOnThatToggle() throws Exception {
        ToggleManager toggles = (ToggleManager) cube.tertiaryFace;
        turnTo(toggles, 15, 0);
        for (int slot = 0; slot < 9; slot++) {
            // A copy, so each slot's change is measured against the states just before its own
            // tap.
            byte[] before = toggles.states.clone();
            tap(toggles.touchables.get(slot), 50);
            if (slot == 3) {
                // Location can't be switched by an app: its settings screen opens.
                assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStartedActivity().getAction());
                continue;
            }
            long end = System.currentTimeMillis() + 5000;
            while (Arrays.equals(before, toggles.states)) {
                assertTrue("slot " + slot + " changed nothing", System.currentTimeMillis() < end);
                frames(1);
                Thread.sleep(10);
            }
            // Every other slot must be unchanged, so a tap can't act on a neighbour.
            for (int other = 0; other < 9; other++) {
                if (other != slot) assertEquals("slot " + slot + " acted on " + other, before[other], toggles.states[other]);
            }
            assertNotEquals(before[slot], toggles.states[slot]);
        }
        // Brightness cycles on through bright (191) to automatic, which keeps that level.
        do {
            // Taps brightness until its state is 1, waiting up to 5 s after each tap for the state
            // to move.
            byte before = toggles.states[8];
            tap(toggles.touchables.get(8), 50);
            long end = System.currentTimeMillis() + 5000;
            while (toggles.states[8] == before) {
                assertTrue(System.currentTimeMillis() < end);
                frames(1);
                Thread.sleep(10);
            }
        } while (toggles.states[8] != 1);
        // Mode 1 is automatic brightness.
        assertEquals(1, android.provider.Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode"));
        assertEquals(191, android.provider.Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
    }

    @Test
    public void theKittyPlaysItsSprite() throws Exception {
        KittyObject kitty = (KittyObject) cube.secondaryFace;
        turnTo(kitty, -15, 0);
        tap(kitty.touchables.get(0), 50);
        // spinning is private and read by reflection; the test waits up to 5 s for it to become
        // true.
        Field spinning = KittyObject.class.getDeclaredField("spinning");
        spinning.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        while (!(Boolean) spinning.get(kitty)) {
            assertTrue(System.currentTimeMillis() < end);
            frames(1);
            Thread.sleep(20);
        }
    }

    /** Drags by the given step until the face is in front. */
    private void turnTo(InteractiveObject face, int dx, int dy) throws Exception {
        float cx = AppState.minScreenSide / 2f;
        float cy = AppState.maxScreenSide / 2f;
        // At most four drags, enough to pass every face in one direction; each one moves 20 steps
        // of (dx, dy), so dx -15 drags 300 px left.
        for (int turn = 0; turn < 4 && activeFace() != face; turn++) {
            touch(MotionEvent.ACTION_DOWN, cx, cy);
            for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, cx + dx * i, cy + dy * i);
            touch(MotionEvent.ACTION_UP, cx + dx * 20, cy + dy * 20);
            frames(20);
        }
        assertEquals(face, activeFace());
    }

    @Test
    public void thePhotoStripOpensThePhotoList() throws Exception {
        turnTo(cube.negativeFace, 0, -15);
        // The photo-list button is a private field of SnapCarousel.
        Field button = SnapCarousel.class.getDeclaredField("button");
        button.setAccessible(true);
        tap((RenderObject) button.get(cube.negativeFace), 50);
        // Read once without polling, so the start has to happen during the tap's frames and looper
        // idling.
        assertEquals(SnapPicListActvity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera that focuses at once and hands over a real JPEG, as a device's does; Robolectric's gives no bytes. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class JpegCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera real;

        @org.robolectric.annotation.Implementation
        protected void autoFocus(android.hardware.Camera.AutoFocusCallback callback) {
            // Focus succeeds at once, so capture never waits on it.
            callback.onAutoFocus(true, real);
        }

        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            try {
                // Only the JPEG callback gets data, a 640 by 480 image; the shutter and raw
                // callbacks are never called.
                jpeg.onPictureTaken(com.brilezo.cube.activity.PhotosTest.jpeg(640, 480), real);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The camera face in front, with the back camera's preview running. */
    private SnapCarousel openThePhotoFace() throws Exception {
        // Mounted external storage lets photos be saved to the SnapPic folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back-facing camera with id 0.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.view.SurfaceView preview = CubeActivity.current.findViewById(com.telmerex.androidcube.R.id.preview);
        // Robolectric creates no surface, so each registered SurfaceHolder callback is told by
        // hand that the preview surface exists.
        for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // Runs 1.5 s of queued main-looper work after the surface callbacks, before the face is
        // turned to.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        turnTo(cube.negativeFace, 0, -15);
        return (SnapCarousel) cube.negativeFace;
    }

    private int photosAfter(long millis) throws Exception {
        pass(millis);
        // The folder may not exist yet; list then returns null, which counts as no photos.
        String[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "AndroidCube/SnapPic").list();
        return saved == null ? 0 : saved.length;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = JpegCamera.class)
    public void aTapOnTheShutterTakesOnePhotoThatSlidesIntoTheFace() throws Exception {
        SnapCarousel photos = openThePhotoFace();
        // Held for 300 ms, then 2.5 s pass so that a single shot can be saved.
        tap(photos.touchables.get(0), 300);
        assertEquals(1, photosAfter(2500));
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "AndroidCube/SnapPic").listFiles();
        // The new file must be the carousel's first picture.
        assertEquals(saved[0].getAbsolutePath(), photos.pics.get(0).getPath());
        // A press that slides off the shutter and lifts elsewhere takes none.
        frames(2);
        float[] p = screenPointOf(photos.touchables.get(0));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        pass(300);
        // Moving to y 5, near the top edge, takes the finger off the shutter before it lifts.
        touch(MotionEvent.ACTION_MOVE, p[0], 5);
        touch(MotionEvent.ACTION_UP, p[0], 5);
        assertEquals(1, photosAfter(2500));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = JpegCamera.class)
    public void holdingTheShutterTakesPhotosUntilReleased() throws Exception {
        SnapCarousel photos = openThePhotoFace();
        frames(2);
        float[] p = screenPointOf(photos.touchables.get(0));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // The finger stays down for 3 s while time passes, and at least two photos must be saved
        // in that time.
        int held = photosAfter(3000);
        assertTrue("only " + held + " photos while held", held >= 2);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        // The 300 ms let a shot already under way land; the count must then stay the same for
        // another 1.5 s.
        int released = photosAfter(300);
        assertEquals(released, photosAfter(1500));
    }
}
