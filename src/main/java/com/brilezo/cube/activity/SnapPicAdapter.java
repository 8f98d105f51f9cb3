/*
 * Binds activity.allItems, a list of IconInfo, to snapshot rows showing name, date, size, a
 * checkbox shown only in editMode, and a picture. A missing picture is requested from
 * activity.bitmapLoader with SnapPicIconLoadCallback, passing the item, its file and the row
 * position.
 */
package com.brilezo.cube.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskRequest;

final class SnapPicAdapter extends BaseAdapter
{
  final SnapPicListActvity activity;

  SnapPicAdapter(SnapPicListActvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getCount()
  {
    return this.activity.allItems.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return this.activity.allItems.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // Every row reports id 0, so ids can't tell rows apart.
    return 0L;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    IconInfo info = (IconInfo)this.activity.allItems.get(position);
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.snap_pic_item, null);
    }
    ImageView iconView = (ImageView)convertView.findViewById(R.id.snapicon);
    // The position as tag lets code holding the icon view tell which item the row shows now.
    iconView.setTag(position);
    if (info.iconDrawable == null)
    {
      // A recycled row drops the picture of the item it showed before.
      iconView.setBackgroundDrawable(null);
      TaskRequest request = new TaskRequest();
      request.data = info;
      request.extra = info.iconFile;
      request.code = position;
      // A request goes out on each bind while iconDrawable is null, so a row bound twice before
      // its picture loads asks twice.
      this.activity.bitmapLoader.execute(request, new SnapPicIconLoadCallback(this.activity));
    }
    else
    {
      iconView.setBackgroundDrawable(info.iconDrawable);
    }
    ((TextView)convertView.findViewById(R.id.txtname)).setText(info.name);
    ((TextView)convertView.findViewById(R.id.txtdate)).setText(info.date);
    ((TextView)convertView.findViewById(R.id.txtsize)).setText(info.size);
    CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.snapcheckbox);
    if (this.activity.editMode)
    {
      checkBox.setVisibility(View.VISIBLE);
      // In edit mode the box shows the item's own checked state.
      checkBox.setChecked(info.checked);
    }
    else
    {
      // INVISIBLE keeps the box's space so the row layout doesn't shift, and unchecking it stops a
      // reused row from showing an old tick.
      checkBox.setVisibility(View.INVISIBLE);
      checkBox.setChecked(false);
    }
    return convertView;
  }
}
