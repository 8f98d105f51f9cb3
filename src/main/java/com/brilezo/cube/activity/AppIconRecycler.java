/*
 * Clears the image and background of a row's icon view as the list moves the row to its scrap
 * heap, so a reused row holds no old icon; errors, such as a row without that view, are ignored.
 */
package com.brilezo.cube.activity;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilezo.cube.R;

final class AppIconRecycler
  implements AbsListView.RecyclerListener
{
  final FavoriteAppAcitvity activity;

  AppIconRecycler(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onMovedToScrapHeap(View view)
  {
    try
    {
      ImageView imageView = (ImageView)view.findViewById(R.id.imgicon);
      imageView.setImageBitmap(null);
      imageView.setImageDrawable(null);
      // setBackground exists only from API 16; older releases use setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= 16)
        imageView.setBackground(null);
      else
        imageView.setBackgroundDrawable(null);
    }
    catch (Exception e)
    {
    }
  }
}
