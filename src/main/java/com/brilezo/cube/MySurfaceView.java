/*
 * A translucent OpenGL ES 2.0 view drawn above the views behind it. Its CubeRenderer both draws
 * the frames and receives touch events. The last render mode set decides who drives drawing.
 * Choosing on-demand mode sets continuousRender, and onResume then starts a new RenderThread and
 * sets rendering, which onPause clears. The constructor uses continuous mode, so no extra thread
 * runs until a caller switches to on-demand mode.
 */
package com.brilezo.cube;

import com.brilezo.app.AppState;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySurfaceView extends GLSurfaceView {
    private CubeRenderer renderer;
    private TouchListener touchHandler;
    private RenderThread renderThread;
    boolean rendering;
    long frameInterval;
    boolean continuousRender;

    public MySurfaceView(Context context) {
        super(context);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    /** Starts the render loop at the idle frame period. */
    static void prepareRendering(MySurfaceView view) {
        AppState.resetFrameRate();
    }

    private void init() {
        this.setEGLContextClientVersion(2);
        renderer = new CubeRenderer();
        this.touchHandler = renderer;
        // Eight alpha bits together with the translucent holder format let content behind the view
        // show through wherever the renderer leaves alpha below full.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.setRenderer(renderer);
        // Places this surface above other surfaces in the window, such as CubeActivity's camera
        // preview.
        this.setZOrderOnTop(true);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        super.onPause();
        rendering = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (continuousRender) {
                renderThread = new RenderThread(this);
                rendering = true;
                renderThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With no touch handler, the event is still reported as consumed.
        return touchHandler != null ? touchHandler.onTouch(event) : true;
    }

    @Override
    public void setRenderMode(int renderMode) {
        super.setRenderMode(renderMode);
        // in on-demand mode a separate thread drives the rendering
        continuousRender = renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    }
}
