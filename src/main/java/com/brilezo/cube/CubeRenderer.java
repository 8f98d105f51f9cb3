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
   * Raised by 0.2 on each loading frame and reset to 0 whenever the surface is created.
   */
  private float fadeAlpha;

  /**
   * The event is always reported as consumed, even with no cubeRotator or when handling throws.
   */
  public final boolean onTouch(MotionEvent paramMotionEvent)
  {
    if (AppState.cubeRotator != null)
    {
      try
      {
        AppState.cubeRotator.handleTouch(paramMotionEvent);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return true;
  }

  public final void onDrawFrame(GL10 paramGL10)
  {
    long l1 = System.currentTimeMillis();
    GLES20.glClear(16640);
    // glClear above used the previous clear color, so this alpha takes effect on the next frame.
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, this.fadeAlpha);
    GLES20.glEnable(3042);
    GLES20.glBlendFunc(1, 771);
    GLES20.glHint(3155, 4354);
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
          // On the first loading frame, old textures are dropped and the list is copied, and
          // nothing is drawn.
          if (1 == TextureCache.getLoadCount())
          {
            TextureCache.deleteQueuedTextures();
            TextureCache.deleteAllTextures();
            TextureCache.copyTexturesToList();
            // Returning here skips the timing update, so RenderThread keeps the previous frame's
            // duration.
            return;
          }
          // After the first frame has returned, only counts of 2 or more get past here to load a
          // batch and draw.
          if (2 > TextureCache.getLoadCount())
            return;
          TextureCache.loadNextBatch();
        }
        TextureCache.deleteQueuedTextures();
        AppState.cubeRotator.drawFrame();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    long l2 = System.currentTimeMillis();
    long l3 = l2 - l1;
    // The draw time in milliseconds, which RenderThread subtracts from frameRate to size its
    // sleep.
    AppState.lastFrameTime = (int)l3;
  }

  public final void onSurfaceChanged(GL10 paramGL10, int paramInt1, int paramInt2)
  {
    GLES20.glViewport(0, 0, paramInt1, paramInt2);
    // Aspect ratio, for example 720 by 1280 gives 0.5625. It is the horizontal bound of the
    // frustum, with 1 as the vertical one.
    float f1 = (float)paramInt1 / paramInt2;
    AppState.frustumRight = f1;
    AppState.frustumLeft = f1;
    AppState.frustumBottom = 1.0F;
    AppState.frustumTop = 1.0F;
    AppState.frustumNear = 2.0F;
    AppState.frustumFar = 500.0F;
    // 2.475 is kept only when minScreenSide is exactly 720.
    Object localObject = Float.valueOf(2.475F);
    int i = AppState.minScreenSide;
    int j = 480;
    if (i < j)
    {
      localObject = Float.valueOf((float)2.5);
    }
    else
    {
      int k = AppState.minScreenSide;
      int m = 720;
      if (k < m)
      {
        localObject = Float.valueOf(2.5449998F);
      }
      else
      {
        int n = AppState.minScreenSide;
        int i1 = 720;
        if (n > i1)
          localObject = Float.valueOf((float)2.49);
      }
    }
    // Scaled by 6/5, for example 2.5449998 becomes about 3.054, and at a ratio of 0.5625 f3 is
    // about 5.43.
    float f2 = ((Float)localObject).floatValue() * 6.0F / 5.0F;
    float f3 = f2 / f1;
    ScreenMapper.initScreen(paramInt1, paramInt2, f2, f3);
    MatrixState.frustum(-AppState.frustumLeft, AppState.frustumRight, -AppState.frustumBottom, AppState.frustumTop, AppState.frustumNear, AppState.frustumFar);
    MatrixState.setCamera();
  }

  public final void onSurfaceCreated(GL10 paramGL10, EGLConfig paramEGLConfig)
  {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    GLES20.glEnable(2929);
    GLES20.glEnable(2884);
    MatrixState.resetModel();
    MatrixState.setLightPosition(DrawConstants.offsetX, DrawConstants.originX, DrawConstants.offsetY);
    MatrixState.setAmbientColor(DrawConstants.darkColor);
    MatrixState.setDiffuseColor(DrawConstants.lightColor);
    MatrixState.setSpecularColor(DrawConstants.mediumColor);
    this.fadeAlpha = 0.0F;
    // Creates the shared CubeRotator on first creation. A recreated surface only resumes the
    // existing one.
    if (AppState.cubeRotator == null)
    {
      AppState.cubeRotator = new CubeRotator();
      AppState.cubeRotator.start();
      return;
    }
    AppState.cubeRotator.onResume();
  }
}
