package com.brilezo.cube.activity;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilezo.cube.R;

/**
 * Same clearing as AppIconRecycler but for the R.id.img_selected_icon view; a row lacking it throws and is
 * ignored.
 */
final class ImageRecycler
  implements AbsListView.RecyclerListener
{
  final FavoriteAppAcitvity activity;

  ImageRecycler(FavoriteAppAcitvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onMovedToScrapHeap(View view)
  {
    try
    {
      ImageView imageView = (ImageView)view.findViewById(R.id.img_selected_icon);
      imageView.setImageBitmap(null);
      imageView.setImageDrawable(null);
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
