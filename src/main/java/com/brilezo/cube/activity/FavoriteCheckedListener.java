/*
 * Handles a favorite checkbox toggle. Checking adds the row's item through toggleFavorite unless
 * RecentApps is full, when the box is disabled and unchecked instead; unchecking re-enables the
 * box and passes the item, now off, to toggleFavorite.
 */
package com.brilezo.cube.activity;

import android.widget.CompoundButton;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.model.FavoriteItem;

final class FavoriteCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
  final FavoriteAppAcitvity activity;

  FavoriteCheckedListener(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    try
    {
      // Changes on a box not currently shown are ignored.
      if (button.isShown())
      {
        if (isChecked)
        {
          if (!RecentApps.isFull())
          {
            button.setEnabled(true);
            // The box's tag must be its row position as an Integer; anything else throws and is
            // only logged.
            int position = ((Integer)button.getTag()).intValue();
            FavoriteItem item = (FavoriteItem)this.activity.appAdapter.getItem(position);
            item.setEnabled(isChecked);
            FavoriteAppAcitvity.toggleFavorite(this.activity, item);
          }
          else if (button.isEnabled())
          {
            // setChecked(false) fires this listener again with isChecked false, which runs the
            // unchecking branch below.
            button.setEnabled(false);
            button.setChecked(false);
          }
        }
        else
        {
          button.setEnabled(true);
          int position = ((Integer)button.getTag()).intValue();
          FavoriteItem item = (FavoriteItem)this.activity.appAdapter.getItem(position);
          item.setEnabled(isChecked);
          FavoriteAppAcitvity.toggleFavorite(this.activity, item);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
