/*
 * Hosts the help GLRenderer in an OpenGL ES 2.0 surface placed above its window, routes touches to
 * the renderer, and frees the scene's sprites when the surface is destroyed. The constructor
 * selects GLSurfaceView's continuous mode (1), so GLSurfaceView draws frames by itself. In
 * on-demand mode (0), the frame requests come from the RenderThread that onResume starts, which
 * loops while running is true.
 */
package com.brilezo.cube.render2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.brilezo.cache.ResourceCache;
import com.brilezo.cube.TouchListener;

public final class HelpSurfaceView extends GLSurfaceView {
    /**
     * Loop flag for RenderThread; onPause clears it, so the thread exits after its current sleep.
     */
    boolean running;
    /**
     * Mirrors whether the last setRenderMode call chose mode 0, GLSurfaceView's render-when-dirty
     * mode.
     */
    boolean renderContinuously;
    private GLRenderer renderer;
    private RenderThread renderThread;
    private TouchListener touchListener;

    public HelpSurfaceView(Context ctx) {
        super(ctx);
        this.setEGLContextClientVersion(2);
        this.renderer = new GLRenderer();
        this.touchListener = this.renderer;
        this.setRenderer(this.renderer);
        this.setZOrderOnTop(true);
        this.setRenderMode(1);
    }

    public final void onPause() {
        super.onPause();
        this.running = false;
    }

    /**
     * A RenderThread is started only in mode 0, to request frames every AppState.framePeriod. Each
     * resume starts a new one.
     */
    public final void onResume() {
        super.onResume();
        try {
            if (this.renderContinuously) {
                this.renderThread = new RenderThread(this);
                this.running = true;
                this.renderThread.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean onTouchEvent(MotionEvent e) {
        if (this.touchListener != null) return this.touchListener.onTouch(e);
        return true;
    }

    public final void setRenderMode(int mode) {
        super.setRenderMode(mode);
        this.renderContinuously = (mode == 0);
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (this.renderer != null) {
            GLRenderer glRenderer = this.renderer;
            // release the help scene's sprites and drop the scene
            try {
                // The sprites are released after super.surfaceDestroyed, and the finally block
                // drops the scene even if a release throws, so the next onSurfaceCreated builds
                // and loads a fresh scene.
                if (glRenderer.helpScene != null) {
                    HelpScene scene = glRenderer.helpScene;
                    ResourceCache.release(scene.backgroundSprite);
                    ResourceCache.release(scene.cubeSprite);
                    ResourceCache.release(scene.dotSprite);
                    scene.backgroundSprite = null;
                    scene.cubeSprite = null;
                    scene.dotSprite = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                glRenderer.helpScene = null;
            }
        }
    }
}
