/*
 * Shows the app manager entries from a list given to setItems, one row per AppInfo with its label
 * and icon. Icons are looked up in the activity's iconCache by package name and loaded through
 * BitmapLoader only on a miss, so scrolling back reuses them.
 */
package com.brilezo.cube.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.cube.R;
import com.brilezo.cube.util.BitmapLoader;

import java.util.List;

final class AppListAdapter extends BaseAdapter
{
  /**
   * Null until setItems and after clear; getCount treats null as empty, but getItem, getView and
   * add would throw.
   */
  private List<AppInfo> items;
  final AppManagerActivity activity;

  AppListAdapter(AppManagerActivity activity)
  {
    this.activity = activity;
  }

  /**
   * setItems keeps the caller's list itself, so this also empties that list; the view isn't told,
   * so call setItems or notifyDataSetChanged next.
   */
  public final void clear()
  {
    this.items.clear();
    this.items = null;
  }

  /**
   * Doesn't notify the list; the new row shows after the next notifyDataSetChanged.
   */
  public final void add(AppInfo info)
  {
    this.items.add(info);
  }

  public final void setItems(List<AppInfo> items)
  {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return this.items.get(position);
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
    AppInfo info = this.items.get(position);
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.manager_app_item, null);
    }
    // A miss loads and stores the icon, so each package is loaded once while the cache holds it.
    Drawable icon = (Drawable)this.activity.iconCache.get(info.packageName);
    if (icon == null)
    {
      icon = BitmapLoader.getAppIcon(info.packageName);
      this.activity.iconCache.put(info.packageName, icon);
    }
    ImageView iconView = (ImageView)convertView.findViewById(R.id.imgicon);
    if (Build.VERSION.SDK_INT >= 16)
      iconView.setBackground(icon);
    else
      iconView.setBackgroundDrawable(icon);
    ((TextView)convertView.findViewById(R.id.txtapp)).setText(info.label);
    // The package name as tag lets code holding only the row view find its entry.
    convertView.setTag(info.packageName);
    return convertView;
  }
}
