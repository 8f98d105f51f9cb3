/*
 * Sorts RecentApps by time, then appends each favorite to gridAdapter in that order; it does
 * nothing while gridAdapter is null.
 */
package com.brilezo.cube.activity;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.model.FavoriteItem;

final class FavoriteRefreshTask
  implements Runnable
{
  final FavoriteAppAcitvity activity;

  FavoriteRefreshTask(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try
    {
      if (this.activity.gridAdapter != null)
      {
        RecentApps.sortByTime();
        for (FavoriteItem item : RecentApps.favorites)
        {
          this.activity.gridAdapter.addApp(item);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
