/*
 * Checks each package in conflictPackages through AppUtil.getPackageInfo and, for each one
 * installed, builds an AppInfo with its label and the articleUrls entry at the same index, sending
 * it to uiHandler as message 20002. Message 20003 follows once the scan ends; when nothing was
 * found, the empty-list text is also posted.
 */
package com.brilezo.cube.activity;

import android.content.pm.PackageInfo;
import android.os.Message;
import android.widget.TextView;

import com.brilezo.cube.R;
import com.brilezo.cube.util.AppUtil;

final class AppInfoLoader
  implements Runnable
{
  final AppManagerActivity activity;

  AppInfoLoader(AppManagerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    int found = 0;
    int i = 0;
    try
    {
      // articleUrls must have an entry for every index of conflictPackages; a shorter array throws
      // here, and the catch then skips 20003.
      for (; i < AppManagerActivity.conflictPackages.length; i++)
      {
        PackageInfo packageInfo = AppUtil.getPackageInfo(this.activity.getApplicationContext(), AppManagerActivity.conflictPackages[i]);
        if (packageInfo != null)
        {
          AppInfo info = new AppInfo(this.activity);
          info.packageName = AppManagerActivity.conflictPackages[i];
          info.className = AppManagerActivity.articleUrls[i];
          info.label = packageInfo.applicationInfo.loadLabel(this.activity.getPackageManager()).toString();
          // Each entry gets its own Message, as a queued message can't be sent again.
          Message message = new Message();
          message.obj = info;
          message.what = 20002;
          this.activity.uiHandler.sendMessage(message);
          found++;
        }
      }
      this.activity.uiHandler.sendEmptyMessage(20003);
      // The empty message is set on the UI thread, which owns the view.
      if (found == 0)
        this.activity.uiHandler.post(new Runnable()
        {
          public void run()
          {
            ((TextView)activity.findViewById(R.id.txtappmanager)).setText(R.string.set_show_app_manager_empty);
          }
        });
    }
    catch (Exception e)
    {
      // Any exception ends the scan early, so neither 20003 nor the empty text is sent.
      e.printStackTrace();
    }
  }
}
