package com.brilezo.cube.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.activity.HelpActivity;
import com.brilezo.cube.animation.RmsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpSceneTest {
    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private static void swipeLeft(GLRenderer renderer) {
        renderer.onTouch(event(MotionEvent.ACTION_DOWN, 400, 300));
        for (int i = 1; i <= 4; i++) {
            renderer.onTouch(event(MotionEvent.ACTION_MOVE, 400 - 40 * i, 300));
        }
        renderer.onTouch(event(MotionEvent.ACTION_UP, 240, 300));
    }

    @Test
    public void helpLoadsStepsThroughItsPagesAndOpensTheCube() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        GLRenderer renderer = new GLRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, AppState.minScreenSide, AppState.maxScreenSide);
        HelpScene scene = renderer.helpScene;
        long end = System.currentTimeMillis() + 10000;
        while (!scene.loaded) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertTrue(AppState.currentPackage.contains("aPosition"));
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(null);
        swipeLeft(renderer);
        assertEquals(1, scene.helpStep);
        swipeLeft(renderer);
        assertEquals(2, scene.helpStep);
        renderer.onDrawFrame(null);
        float x = scene.cubeSprite.getOffsetX();
        float y = scene.cubeSprite.getOffsetY();
        renderer.onTouch(event(MotionEvent.ACTION_DOWN, x, y));
        renderer.onTouch(event(MotionEvent.ACTION_UP, x, y));
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CubeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new RmsSettings(RuntimeEnvironment.getApplication()).isEnabled());
        assertTrue(help.isFinishing());
    }
}
