/*
 * Drives the help screen on a GLSurfaceView by forwarding each GL callback to a HelpScene.
 * onSurfaceCreated sets lighting state and either creates the scene or resumes the existing one.
 * onSurfaceChanged sets the viewport, frustum and screen mapping. onDrawFrame clears the buffers,
 * sets blending and lets the scene update. Touches reach the scene through onTouch. The helpScene
 * field is package-visible so that HelpSurfaceView can release and null it when the surface is
 * destroyed.
 */
package com.brilezo.cube.render2;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.app.DrawConstants;
import com.brilezo.c.render.MatrixState;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cube.TouchListener;
import com.brilezo.cube.render.ScreenMapper;
import com.brilezo.cube.render.SpriteRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class GLRenderer implements GLSurfaceView.Renderer, TouchListener {
    /**
     * Null until onSurfaceCreated runs and null again after HelpSurfaceView clears it, so each
     * method here checks it first.
     */
    HelpScene helpScene;

    public final boolean onTouch(MotionEvent e) {
        if (this.helpScene != null) {
            try {
                this.helpScene.handleTouch(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The touch is reported as consumed even when no scene exists or the scene throws.
        return true;
    }

    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (this.helpScene != null) {
            SpriteRenderer.resetWave();
            SpriteRenderer.enableWave();
            // The two pushes are matched by the two pops after the try, so an exception from the
            // scene cannot leave the matrix stack unbalanced.
            MatrixState.pushMatrix();
            MatrixState.pushMatrix();
            try {
                // Runs on the GL thread once per frame, before the scene updates and draws.
                TextureCache.deleteQueuedTextures();
                this.helpScene.update();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            MatrixState.popMatrix();
            MatrixState.popMatrix();
        }
    }

    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For example, 720x1280 gives a ratio of 0.5625, and the frustum spans -0.5625..0.5625
        // horizontally and -1..1 vertically.
        float ratio = (float) width / (float) height;
        AppState.frustumRight = ratio;
        AppState.frustumLeft = ratio;
        AppState.frustumBottom = 1.0f;
        AppState.frustumTop = 1.0f;
        AppState.frustumNear = 2.0f;
        AppState.frustumFar = 500.0f;
        float scaleFactor = 2.475f;
        // The factor is chosen from the smaller screen side. A side of exactly 720 keeps 2.475,
        // because neither the < 720 nor the > 720 branch matches.
        if (AppState.minScreenSide < 480) scaleFactor = 2.5f;
        else if (AppState.minScreenSide < 720) scaleFactor = 2.7849998f;
        else if (AppState.minScreenSide > 720) scaleFactor = 2.495f;
        // For example, 720x1280 keeps 2.475, so the mapped width is 2.475 * 6 / 5 = 2.97 and the
        // mapped height is 2.97 / 0.5625 = 5.28.
        float scaledViewSize = scaleFactor * 6.0f / 5.0f;
        ScreenMapper.initScreen(width, height, scaledViewSize, scaledViewSize / ratio);
        MatrixState.frustum(-AppState.frustumLeft, AppState.frustumRight, -AppState.frustumBottom, AppState.frustumTop,
                AppState.frustumNear, AppState.frustumFar);
        MatrixState.setCamera();
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        MatrixState.resetModel();
        MatrixState.setLightPosition(DrawConstants.lightX, DrawConstants.lightY, DrawConstants.lightZ);
        MatrixState.setAmbientColor(DrawConstants.ambientColor);
        MatrixState.setDiffuseColor(DrawConstants.diffuseColor);
        MatrixState.setSpecularColor(DrawConstants.specularColor);
        AppState.resetFrameRate();
        // The first call builds the scene and starts its loader. Later calls resume the existing
        // scene, which rebuilds its shader program.
        if (this.helpScene == null) {
            this.helpScene = new HelpScene();
            this.helpScene.initialize();
        } else {
            this.helpScene.resume();
        }
    }
}
