/*
 * Toggles a favorite when its row is tapped, deciding from the checkbox state rather than the
 * item's. An unchecked box with room in RecentApps turns the item on; a full RecentApps leaves it
 * off and disables the row and box without calling toggleFavorite; a checked box turns the item
 * off.
 */
package com.brilezo.cube.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.R;
import com.brilezo.cube.model.FavoriteItem;

final class FavoriteItemClickListener
  implements AdapterView.OnItemClickListener
{
  final FavoriteAppAcitvity activity;

  FavoriteItemClickListener(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    try
    {
      FavoriteItem item = (FavoriteItem)this.activity.appAdapter.getItem(position);
      CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
      if (!checkBox.isChecked())
      {
        if (!RecentApps.isFull())
        {
          item.setEnabled(true);
          // The box is set from the item after the change, so both agree.
          checkBox.setChecked(item.isEnabled());
          FavoriteAppAcitvity.toggleFavorite(this.activity, item);
        }
        else
        {
          item.setEnabled(false);
          checkBox.setChecked(item.isEnabled());
          view.setEnabled(false);
          checkBox.setEnabled(false);
        }
      }
      else
      {
        item.setEnabled(false);
        checkBox.setChecked(item.isEnabled());
        // The row and box are enabled here, undoing any earlier disabling from a full RecentApps.
        view.setEnabled(true);
        checkBox.setEnabled(true);
        FavoriteAppAcitvity.toggleFavorite(this.activity, item);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
