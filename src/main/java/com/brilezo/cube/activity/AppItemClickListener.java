package com.brilezo.cube.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brilezo.cube.util.AppUtil;

/**
 * Opens the tapped entry's help article, its className, filled from articleUrls by AppInfoLoader; empty values do
 * nothing and errors are only logged.
 */
final class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppManagerActivity activity;

  AppItemClickListener(AppManagerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    try
    {
      AppInfo item = (AppInfo)this.activity.adapter.getItem(position);
      if (!TextUtils.isEmpty(item.className))
        AppUtil.openUrl(this.activity.getApplicationContext(), item.className);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
