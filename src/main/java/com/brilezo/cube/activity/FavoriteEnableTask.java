/*
 * Clears pendingReload and enables again every row now attached to the favorite list and its
 * checkbox, undoing what FavoriteDisableTask did to those rows; rows off screen are not touched.
 */
package com.brilezo.cube.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brilezo.cube.R;

final class FavoriteEnableTask
  implements Runnable
{
  final FavoriteAppAcitvity activity;

  FavoriteEnableTask(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    try
    {
      this.activity.pendingReload = false;
      ListView listView = (ListView)this.activity.findViewById(R.id.favoriteapplistview);
      int childCount = listView.getChildCount();
      int i = 0;
      while (i < childCount)
      {
        View child = listView.getChildAt(i);
        child.setEnabled(true);
        ((CheckBox)child.findViewById(R.id.checkbox)).setEnabled(true);
        ++i;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
