/*
 * Drives the help scene through GLRenderer without a real surface. It creates and sizes the
 * renderer, waits for the scene to load, draws frames, swipes left twice, taps the cube sprite
 * where it is drawn and idles the main looper. Frames are drawn between the steps so the scene
 * advances.
 */
package com.brilezo.cube.render2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.app.AppState;

/**
 * Plays the help scene through its renderer as a user would: three pages, then a tap on the cube.
 */
public final class HelpDriver {
    static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /**
     * Down at x 400, four moves of 40 px to 360, 320, 280 and 240, and up at 240: a 160 px drag to
     * the left.
     */
    static void swipeLeft(GLRenderer renderer) {
        renderer.onTouch(event(MotionEvent.ACTION_DOWN, 400, 300));
        for (int i = 1; i <= 4; i++) {
            renderer.onTouch(event(MotionEvent.ACTION_MOVE, 400 - 40 * i, 300));
        }
        renderer.onTouch(event(MotionEvent.ACTION_UP, 240, 300));
    }

    /** Returns the scene after its end tap; the end broadcast has been delivered. */
    public static HelpScene playThrough() throws InterruptedException {
        GLRenderer renderer = new GLRenderer();
        renderer.onSurfaceCreated(null, null);
        // The short side is given as the width, so the surface is portrait.
        renderer.onSurfaceChanged(null, AppState.minScreenSide, AppState.maxScreenSide);
        HelpScene scene = renderer.helpScene;
        long end = System.currentTimeMillis() + 10000;
        // Waits at most 10 s; a scene that is still unloaded is returned as it is, and the caller
        // checks loaded.
        while (!scene.loaded && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(null);
        swipeLeft(renderer);
        swipeLeft(renderer);
        renderer.onDrawFrame(null);
        // The offsets are read after the frame that follows the swipes, so the tap lands where the
        // cube is now.
        float x = scene.cubeSprite.getOffsetX();
        float y = scene.cubeSprite.getOffsetY();
        renderer.onTouch(event(MotionEvent.ACTION_DOWN, x, y));
        renderer.onTouch(event(MotionEvent.ACTION_UP, x, y));
        for (int i = 0; i < 5; i++) renderer.onDrawFrame(null);
        // Idling delivers what the end tap posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return scene;
    }
}
