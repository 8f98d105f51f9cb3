/*
 * Reads the app version name and code into a map once, then installs itself as the process-wide
 * default uncaught-exception handler and keeps the previous handler. On each crash it builds a
 * report: a separator block with the version entries, then the stack trace, then each cause. It
 * saves the report to a file named by the time and a counter, logs it, and then passes the
 * throwable to the saved handler.
 */
package com.brilezo.cube;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes every uncaught throwable, with version info, to the log and, when external storage is
 * mounted, to a file, then hands it on to the previous default handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
   private Map<String, String> deviceInfo;
   private DateFormat dateFormat;
   /**
    * Counts crashes in this process for the file name, so two reports written within the same
    * second get different names.
    */
   private long crashCount;
   private Thread.UncaughtExceptionHandler defaultHandler;

   public CrashHandler(Context context) {
     deviceInfo = new HashMap<String, String>();
     dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     crashCount = 0l;
     // The previous handler must be read before this object replaces it, or defaultHandler would
     // point back at this handler.
     defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
     Thread.setDefaultUncaughtExceptionHandler(this);
     try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
            String versionCode = packageInfo.versionCode + "";
            deviceInfo.put("VersionName", versionName);
            deviceInfo.put("VersionCode", versionCode);
        }
     } catch (PackageManager.NameNotFoundException e) {
        Log.e("Cube.CrashHandler", "collectDeviceInfo error", e);
      }
  }

   public final void uncaughtException(Thread thread, Throwable ex) {
     if (ex != null) {
          StringBuffer sb = new StringBuffer();
          sb.append("=========================================================\n");
          for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
              sb.append("[" + entry.getKey() + "]:" + entry.getValue() + "\n");
          }
          sb.append("=========================================================\n");
          StringWriter writer = new StringWriter();
          PrintWriter printWriter = new PrintWriter(writer);
          ex.printStackTrace(printWriter);
          // ex's own trace already ends with its causes, so each cause is printed a second time
          // here as a separate trace.
          Throwable cause = ex.getCause();
          while (cause != null) {
              cause.printStackTrace(printWriter);
              cause = cause.getCause();
          }
          printWriter.close();
          String result = writer.toString();
          sb.append(result);

          // Any failure while writing the file skips the log line as well, but the throwable is
          // still handed on below.
          try {
              String time = dateFormat.format(new Date());
              String fileName = "crash-"+time+"-"+(++crashCount)+".txt";
              // When external storage is not mounted, no file is written, but the report still
              // goes to the debug log.
              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                 String path = Environment.getExternalStorageDirectory()+"/AndroidCube/Log/";
                 File dir = new File(path);
                 if (!dir.exists()) dir.mkdirs();
                 FileOutputStream fileOutputStream = new FileOutputStream(path + fileName);
                 fileOutputStream.write(sb.toString().getBytes());
                 fileOutputStream.close();
              }
              Log.d("Cube.CrashHandler", sb.toString());
           } catch (Exception exc) {
          }
      }
     // This runs even when ex is null, so the saved handler sees every call.
     if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, ex);
     }
  }
}
