/*
 * Renders the cube scene with OpenGL ES 2.0 and hands drawing and touch input to the shared
 * rotator kept in AppState. onSurfaceCreated sets depth testing, culling and lighting, then
 * creates and starts the rotator or resumes an existing one. onSurfaceChanged sets the viewport,
 * stores the frustum bounds in AppState and sets up the screen mapping, projection and camera.
 * onDrawFrame clears the screen and enables blending; while TextureCache reports loading, it steps
 * a load counter and may end the frame early; otherwise it draws and records the draw time.
 */
package com.brilezo.cube;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.app.DrawConstants;
import com.brilezo.c.render.MatrixState;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cleaner.panel.CubeRotator;
import com.brilezo.cube.render.ScreenMapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class CubeRenderer
  implements GLSurfaceView.Renderer, TouchListener
{
  /**
   * Alpha of the clear colour, set to 0 in onSurfaceCreated and raised by 0.2 on each frame that
   * runs while textures are loading, with no upper clamp here.
   */
  private float fadeAlpha;

  /**
   * The event is always reported as consumed, even with no cubeRotator or when handling throws.
   */
  public final boolean onTouch(MotionEvent event)
  {
    // Touches that arrive before onSurfaceCreated or StartupTask has created the rotator are
    // ignored.
    if (AppState.cubeRotator != null)
    {
      try
      {
        AppState.cubeRotator.handleTouch(event);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return true;
  }

  public final void onDrawFrame(GL10 gl)
  {
    long start = System.currentTimeMillis();
    // The clear runs before glClearColor, so a new fadeAlpha takes effect at the next frame's
    // clear.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, this.fadeAlpha);
    GLES20.glEnable(GLES20.GL_BLEND);
    // Source colour is added in full and the destination is scaled by one minus the source alpha.
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    GLES20.glHint(3155, GLES20.GL_NICEST);
    GLES20.glEnable(2848);
    GLES20.glEnable(2832);
    if (AppState.cubeRotator != null)
    {
      try
      {
        if (TextureCache.isLoading())
        {
          this.fadeAlpha += 0.2F;
          TextureCache.incrementLoadCount();
          // The first loading frame deletes queued and existing textures, copies textures to a
          // list and returns without drawing, so lastFrameTime keeps its old value.
          if (1 == TextureCache.getLoadCount())
          {
            TextureCache.deleteQueuedTextures();
            TextureCache.deleteAllTextures();
            TextureCache.copyTexturesToList();
            return;
          }
          // Because a count of 1 is handled above, this returns only for a count of zero or less;
          // from 2 on, each loading frame loads a batch and then draws.
          if (2 > TextureCache.getLoadCount())
            return;
          TextureCache.loadNextBatch();
        }
        TextureCache.deleteQueuedTextures();
        AppState.cubeRotator.drawFrame();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // The draw time in milliseconds, which RenderThread subtracts from framePeriod to size its
    // sleep.
    AppState.lastFrameTime = (int)(System.currentTimeMillis() - start);
  }

  public final void onSurfaceChanged(GL10 gl, int width, int height)
  {
    GLES20.glViewport(0, 0, width, height);
    // For a 1080 by 1920 surface the ratio is 0.5625; a height of 0 would make it infinite.
    float ratio = (float)width / height;
    AppState.frustumRight = ratio;
    AppState.frustumLeft = ratio;
    AppState.frustumBottom = 1.0F;
    AppState.frustumTop = 1.0F;
    AppState.frustumNear = 2.0F;
    AppState.frustumFar = 500.0F;
    float scaleFactor = 2.475F;
    // Below 480 the factor is 2.5, from 480 to 719 it is 2.5449998, above 720 it is 2.49, and
    // exactly 720 keeps 2.475.
    if (AppState.minScreenSide < 480)
    {
      scaleFactor = 2.5F;
    }
    else if (AppState.minScreenSide < 720)
    {
      scaleFactor = 2.5449998F;
    }
    else if (AppState.minScreenSide > 720)
    {
      scaleFactor = 2.49F;
    }
    // Scaled by 6/5, for example 2.5449998 becomes about 3.054, and at a ratio of 0.5625 the view
    // is about 5.43 high.
    float scaledViewSize = scaleFactor * 6.0F / 5.0F;
    ScreenMapper.initScreen(width, height, scaledViewSize, scaledViewSize / ratio);
    MatrixState.frustum(-AppState.frustumLeft, AppState.frustumRight, -AppState.frustumBottom, AppState.frustumTop, AppState.frustumNear, AppState.frustumFar);
    MatrixState.setCamera();
  }

  public final void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    MatrixState.resetModel();
    MatrixState.setLightPosition(DrawConstants.lightX, DrawConstants.lightY, DrawConstants.lightZ);
    MatrixState.setAmbientColor(DrawConstants.ambientColor);
    MatrixState.setDiffuseColor(DrawConstants.diffuseColor);
    MatrixState.setSpecularColor(DrawConstants.specularColor);
    this.fadeAlpha = 0.0F;
    // Only the first surface creation builds and starts a rotator; later ones resume the existing
    // one.
    if (AppState.cubeRotator == null)
    {
      AppState.cubeRotator = new CubeRotator();
      AppState.cubeRotator.start();
      return;
    }
    AppState.cubeRotator.onResume();
  }
}
