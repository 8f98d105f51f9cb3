/*
 * Reads an enable flag from a preference store through the activity's context and then clears that
 * store. When the flag is set, it starts the floating service, app usage observation, log cleanup,
 * the shared task loop and, if none exists yet, the cube rotator. Separately, it starts the helper
 * host monitor when helperState is 0. Any exception is printed and ends the run.
 */
package com.brilezo.cube;

import android.content.Intent;
import android.util.Log;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.cleaner.panel.CubeRotator;
import com.brilezo.cube.animation.RmsStore;
import com.brilezo.cube.util.LogUtil;
import com.brilezo.floating.view.FloatService;
import com.brilezo.lock.helper.NativeRuntime;

final class StartupTask implements Runnable
{
  final MainActivity activity;

  StartupTask(MainActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      RmsStore settings = new RmsStore(this.activity.getApplicationContext(), "cube@set_prefernce");
      // A missing flag counts as enabled.
      boolean enabled = settings.getBoolean("cube_enable", true);
      settings.clear();
      Log.d("Cube", "isRun " + enabled);
      if (enabled)
      {
        Intent serviceIntent = new Intent(this.activity.getApplicationContext(), FloatService.class);
        this.activity.startService(serviceIntent);
        AppUsageTracker.startObserving();
        LogUtil.scheduleLogCleanup();
        AppState.taskLoop.start();
        // This check mirrors CubeRenderer.onSurfaceCreated, so whichever runs first creates the
        // rotator and the other reuses it.
        if (AppState.cubeRotator == null)
        {
          AppState.cubeRotator = new CubeRotator();
          AppState.cubeRotator.start();
        }
      }
      if (AppState.helperState == 0)
      {
        // helperState is set to 2 before the start call, so a later run with state 2 skips
        // starting the monitor again.
        AppState.helperState = 2;
        NativeRuntime.getInstance().startService(this.activity.getPackageName() + "/com.brilezo.lock.helper.HostMonitor");
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
