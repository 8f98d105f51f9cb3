package com.brilezo.cube;

import com.brilezo.app.AppState;

final class RenderThread extends Thread
{
  final MySurfaceView surface;

  RenderThread(MySurfaceView surface)
  {
    this.surface = surface;
  }

  public final void run()
  {
    MySurfaceView.prepareRendering(this.surface);
    while (this.surface.rendering)
    {
      // The timestamp is read but never used.
      System.currentTimeMillis();
      try
      {
        if (this.surface.continuousRender)
          this.surface.requestRender();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // This paces the loop. The renderer stores the last draw time in lastFrameTime, so with
      // framePeriod 30 and a 12 ms draw the loop sleeps 18 ms.
      sleepRestOfFrame();
    }
  }

  // Waits out the rest of the frame time left after the last draw
  private void sleepRestOfFrame()
  {
    try
    {
      // The sleep is at least 1 ms, even when the draw took longer than the frame time.
      if (AppState.framePeriod <= AppState.lastFrameTime)
        Thread.sleep(1L);
      else
        Thread.sleep(AppState.framePeriod - AppState.lastFrameTime);
    }
    catch (InterruptedException e)
    {
    }
  }
}
