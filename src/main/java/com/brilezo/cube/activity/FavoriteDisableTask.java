/*
 * Sets pendingReload, then enables each row now attached to the favorite list, and its checkbox,
 * only when RecentApps contains the package in the row's tag; the others are disabled.
 */
package com.brilezo.cube.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.R;

final class FavoriteDisableTask
  implements Runnable
{
  final FavoriteAppAcitvity activity;

  FavoriteDisableTask(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try
    {
      this.activity.pendingReload = true;
      ListView listView = (ListView)this.activity.findViewById(R.id.favoriteapplistview);
      // getChildCount counts only attached rows, so rows off screen are left as they are.
      int childCount = listView.getChildCount();
      int i = 0;
      while (i < childCount)
      {
        View child = listView.getChildAt(i);
        CheckBox checkBox = (CheckBox)child.findViewById(R.id.checkbox);
        // The row's tag must be its package name as a String.
        String packageName = (String)child.getTag();
        if (!RecentApps.containsPackage(packageName))
        {
          child.setEnabled(false);
          checkBox.setEnabled(false);
        }
        else
        {
          child.setEnabled(true);
          checkBox.setEnabled(true);
        }
        ++i;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
