/*
 * Builds the snapshot list as a TaskHandler: lists matching files in the snapshot directory, sorts
 * them newest first, and for each creates an IconInfo with name, date and readable size, sending
 * it to activity.handler as message 30001. It also sets totalCount and decodes the loading
 * placeholder. Message 30002 is sent after the loop, and also 200 ms after the sixteenth entry
 * when there are more than fifteen.
 */
package com.brilezo.cube.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;
import com.brilezo.cube.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

final class SnapPicLoader implements TaskHandler
{
  final SnapPicListActvity activity;

  SnapPicLoader(SnapPicListActvity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handle(TaskRequest request)
  {
    File dir = AppUtil.getOrCreateDir("/AndroidCube/SnapPic/");
    String[] names = dir.list(new SnapPicFileFilter(this));
    // Reset first so an empty or unreadable directory leaves a count of 0; File.list returns null
    // when the directory can't be read.
    this.activity.totalCount = 0;
    if ((names != null) && (names.length > 0))
    {
      this.activity.totalCount = names.length;
      List<File> files = new ArrayList<File>();
      int i = 0;
      while (i < names.length)
      {
        files.add(new File(dir, names[i]));
        ++i;
      }
      // Sorting before the loop makes position 0 the newest file.
      Collections.sort(files, new FileTimeComparator(this));
      // The placeholder is decoded only when there is at least one file.
      this.activity.emptyBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.imageloading);
      this.activity.placeholderDrawable = new BitmapDrawable(this.activity.emptyBitmap);
      i = 0;
      while (i < this.activity.totalCount)
      {
        IconInfo info = new IconInfo();
        info.position = i;
        File file = files.get(i);
        info.iconFile = file;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());
        info.date = this.activity.dateFormat.format(calendar.getTime());
        long length = file.length();
        String size;
        // Thresholds are powers of 1024. Example: 1,500 bytes gives 1.5 KB, 5,242,880 gives 5.0
        // MB, and 157,286,400 gives 150 MB, since above 100 the decimals are dropped.
        if (length >= 1073741824L)
        {
          size = String.format("%.1f GB", Float.valueOf(length / 1073741824.0F));
        }
        else if (length >= 1048576L)
        {
          float megabytes = length / 1048576.0F;
          size = String.format(megabytes > 100.0F ? "%.0f MB" : "%.1f MB", Float.valueOf(megabytes));
        }
        else if (length >= 1024L)
        {
          float kilobytes = length / 1024.0F;
          size = String.format(kilobytes > 100.0F ? "%.0f KB" : "%.1f KB", Float.valueOf(kilobytes));
        }
        else
        {
          // Below 1024 the exact byte count is shown, such as 700 B.
          size = String.format("%d B", length);
        }
        info.size = size;
        info.name = file.getName();
        // Only the first entries get their icon prepared right away
        if (i < 15)
          this.activity.updateIconCache(info);
        // Each item needs its own Message, as a queued message can't be sent again.
        Message message = new Message();
        message.obj = info;
        message.what = 30001;
        this.activity.handler.sendMessage(message);
        // This fires only when there are at least sixteen files, after the sixteenth message.
        // Example: with 20 files the handler gets 30002 from this delayed send and again after the
        // loop; with 10 files only after the loop.
        if (i == 15)
          this.activity.handler.sendEmptyMessageDelayed(30002, 200L);
        ++i;
      }
      // Sent once every item has been queued as 30001, so it arrives after all of them.
      this.activity.handler.sendEmptyMessage(30002);
    }
  }
}
