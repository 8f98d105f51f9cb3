/*
 * Robolectric tests of the floating-icon service. Each test stores a show mode, creates and starts
 * the service, then works the left and right icons through touches, broadcasts, orientation and
 * the foreground-task check. The service keeps some state in static fields, so a before-each step
 * resets them. The service under test is destroyed after each test unless the test has already
 * done so. Across the tests, mode "1" shows only the left icon, "2" only the right, and "3" both.
 */
package com.brilezo.floating.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.app.AppState;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.animation.RmsSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // viewsAdded is private and static, so it is cleared by reflection. Static fields outlive
        // a single test and would otherwise carry an earlier test's state.
        java.lang.reflect.Field added = FloatService.class.getDeclaredField("viewsAdded");
        added.setAccessible(true);
        added.setBoolean(null, false);
        FloatService.collapsed = false;
        FloatService.suspended = false;
        FloatService.checkingForeground = false;
        FloatService.sideMode = 1;
        AppState.appContext = null;
    }

    private ServiceController<FloatService> controller;

    @org.junit.After
    public void destroy() {
        // Tests that destroy the service themselves set controller to null, so it isn't destroyed
        // twice.
        if (controller != null) controller.destroy();
    }

    private FloatService start(String mode) {
        // commit writes synchronously, so the mode is stored before the service is created.
        app.getSharedPreferences("cube@set_prefernce", 0).edit().putString("cube_float_show_mode", mode).commit();
        // Starts with flags 0 and start id 1; idling then runs what the start posted.
        controller = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, skipping dispatch and any touch listener set on the view.
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconsFollowTheShowMode() {
        FloatService service = start("1");
        assertEquals(View.VISIBLE, service.leftView.getVisibility());
        assertEquals(View.INVISIBLE, service.rightView.getVisibility());
        // The width is 48 * scale truncated, and the height is twice that; a scale of 1.5 gives 72
        // by 144.
        assertEquals((int) (48 * AppState.scale), service.leftView.getLayoutParams().width);
        assertEquals(2 * (int) (48 * AppState.scale), service.leftView.getLayoutParams().height);
        // The mode-change broadcast carries the new mode as a string extra.
        Intent change = new Intent("com.brilezo.cube.float_view_show_mode_change").putExtra("mode", "2");
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, service.leftView.getVisibility());
        assertEquals(View.VISIBLE, service.rightView.getVisibility());
    }

    @Test
    public void afterTurningToLandscapeTheLeftIconStaysOnTheLeftEdge() {
        // The screen is landscape with sideMode 2. Idling for 300 ms runs delayed work before x is
        // read.
        RuntimeEnvironment.setQualifiers("+land");
        FloatService.sideMode = 2;
        FloatService service = start("3");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(0, ((android.view.WindowManager.LayoutParams) service.leftView.getLayoutParams()).x);
    }

    @Test
    public void aVerticalDragStoresTheOffset() {
        FloatService service = start("3");
        View icon = service.leftView;
        touch(icon, MotionEvent.ACTION_DOWN, 5, 200);
        // Five moves of 20 px take the touch from y 200 to 300, a 100 px drag down.
        for (int i = 1; i <= 5; i++) touch(icon, MotionEvent.ACTION_MOVE, 5, 200 + 20 * i);
        touch(icon, MotionEvent.ACTION_UP, 5, 300);
        RmsSettings settings = new RmsSettings(app);
        // The stored offset is the icon's y as an integer percentage of the long screen side; y
        // 600 on a side of 1000 gives 60. Params of another type count as 0.
        assertEquals((service.leftView.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                ? ((android.view.WindowManager.LayoutParams) icon.getLayoutParams()).y : 0) * 100 / AppState.maxScreenSide,
                settings.getOffset(true));
        // The icon must end more than halfway down the screen.
        assertTrue(settings.getOffset(true) > 50);
    }

    @Test
    public void aPullOpensTheCube() {
        FloatService service = start("3");
        FloatView icon = service.leftView;
        touch(icon, MotionEvent.ACTION_DOWN, 5, 200);
        // Twenty moves of 15 px pull the icon right from x 5 to 305, with no up event.
        for (int i = 1; i <= 20; i++) touch(icon, MotionEvent.ACTION_MOVE, 5 + 15 * i, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(AppState.minScreenSide, 200, Bitmap.Config.ARGB_8888));
        // The icon is laid out as wide as the screen and two icon widths high, then drawn 40
        // times, which carries the pull through to starting CubeActivity.
        icon.layout(0, 0, AppState.minScreenSide, 2 * AppState.floatViewWidth);
        for (int frame = 0; frame < 40; frame++) icon.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        Intent cube = shadowOf(app).getNextStartedActivity();
        assertEquals(CubeActivity.class.getName(), cube.getComponent().getClassName());
    }

    @Test
    public void broadcastsHideShowReloadReAddAndStop() {
        FloatService service = start("3");
        broadcast("com.brilezo.cube.hide_floatview");
        assertEquals(View.INVISIBLE, service.leftView.getVisibility());
        assertEquals(View.INVISIBLE, service.rightView.getVisibility());
        broadcast("com.brilezo.cube.show_floatview");
        assertEquals(View.VISIBLE, service.leftView.getVisibility());
        assertEquals(View.VISIBLE, service.rightView.getVisibility());
        FloatView right = service.rightView;
        broadcast("com.brilezo.cube.add_right_view");
        // add_right_view puts a new right icon in place of the old one.
        assertNotSame(right, service.rightView);
        broadcast("com.brilezo.cube.stop_cube_run");
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service has stopped itself, so it is destroyed here and controller is set to null so
        // the after step skips it.
        controller.destroy();
        controller = null;
    }

    private static ActivityManager.RunningTaskInfo task(String pkg, String cls) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.baseActivity = new ComponentName(pkg, cls);
        // Base and top are the same activity, so the task holds a single activity.
        info.topActivity = info.baseActivity;
        return info;
    }

    @Test
    public void iconsHideOverThisAppAndALockScreenAndComeBackAfter() {
        FloatService service = start("3");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task(app.getPackageName(), "com.brilezo.cube.CubeActivity")));
        // The check is run by hand instead of waiting for its schedule.
        service.taskCheckRunnable.run();
        // With this app's CubeActivity in front the icons hide. Another app's activity brings them
        // back, and a lock-screen activity hides them again.
        assertEquals(View.INVISIBLE, service.leftView.getVisibility());
        shadowOf(am).setTasks(Collections.singletonList(task("com.example.mail", "com.example.mail.Inbox")));
        service.taskCheckRunnable.run();
        assertEquals(View.VISIBLE, service.leftView.getVisibility());
        shadowOf(am).setTasks(Collections.singletonList(task("com.telmerex.flocker", "com.telmerex.flocker.LockscreenActivity")));
        service.taskCheckRunnable.run();
        assertEquals(View.INVISIBLE, service.rightView.getVisibility());
    }
}
