/*
 * Removes the favorite whose package name is the clicked view's tag: marks its list item off,
 * refreshes the list so the box shows it, then passes the item to toggleFavorite. An empty or null
 * tag does nothing.
 */
package com.brilezo.cube.activity;

import android.text.TextUtils;
import android.view.View;

import com.brilezo.cube.model.FavoriteItem;

final class FavoriteRemoveClickListener
  implements View.OnClickListener
{
  final FavoriteAppAcitvity activity;

  FavoriteRemoveClickListener(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    try
    {
      String packageName = (String)view.getTag();
      if (!TextUtils.isEmpty(packageName))
      {
        FavoriteItem item = this.activity.appAdapter.findAppByPackage(packageName);
        item.setEnabled(false);
        this.activity.appAdapter.notifyDataSetChanged();
        FavoriteAppAcitvity.toggleFavorite(this.activity, item);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
