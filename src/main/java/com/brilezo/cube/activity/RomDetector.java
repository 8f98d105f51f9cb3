/*
 * Classifies the device from its brand and model strings by testing lowercase substrings in a
 * fixed order, storing the result in static fields. When no vendor test matches, a system property
 * read through the getprop command decides instead. The fields hold the result of the last detect
 * call and stay 0 until then or when nothing matches.
 */
package com.brilezo.cube.activity;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RomDetector
{
  /**
   * When set, it equals romFlags plus a small index that picks one model within that vendor, as in
   * 65536 and 65537.
   */
  private static int extraFlags;
  /**
   * Each matched branch sets a multiple of 65536; 0 means no match.
   */
  private static int romFlags;
  private static String brand = null;
  private static String model = null;

  /**
   * Returns the value from the last detect call, or 0 before any call.
   */
  public static int getRomFlags()
  {
    return romFlags;
  }

  /**
   * Runs getprop for the given property and returns the first line it prints, or null when it
   * printed nothing or an IOException occurred.
   */
  private static String getSystemProperty(String name)
  {
    BufferedReader reader = null;
    String line;
    try
    {
      Process process = Runtime.getRuntime().exec("getprop " + name);
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      line = reader.readLine();
      reader.close();
    }
    catch (IOException e)
    {
      // On an I/O failure the reader is closed if it was opened and null is returned.
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException closeError)
        {
        }
      }
      return null;
    }
    catch (Throwable e)
    {
      // Any other error closes the reader too and is thrown on to the caller.
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException closeError)
        {
        }
      }
      throw e;
    }
    // On success the reader was already closed above; closing a BufferedReader again has no
    // effect.
    try
    {
      reader.close();
    }
    catch (IOException e)
    {
    }
    return line;
  }

  // Classifies the device vendor and model from its brand and model strings
  public static void detect(String brandName, String modelName)
  {
    // Lowercasing makes each contains test below case-insensitive; a null input stays null.
    model = modelName == null ? null : modelName.toLowerCase();
    brand = brandName != null ? brandName.toLowerCase() : null;
    extraFlags = 0;
    romFlags = 0;
    // If either string is null or empty, both flags stay 0 and no property is read.
    if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(brand))
    {
      // The first matching branch wins, so a string that holds two vendor substrings gets the
      // flags of the earlier test.
      if (model.contains("oppo") || brand.contains("oppo"))
      {
        romFlags = 65536;
        if (model.contains("r811"))
          extraFlags = 65537;
      }
      else if (model.contains("lenovo") || brand.contains("lenovo"))
      {
        romFlags = 131072;
        if (model.contains("k860"))
          extraFlags = 131073;
      }
      else if (model.contains("htc") || brand.contains("htc"))
      {
        romFlags = 196608;
        if (model.contains("c510e"))
          extraFlags = 196609;
        else if (model.contains("htc desire s"))
          extraFlags = 196610;
      }
      else if (model.contains("desire hd") && brand.contains("hkcsl_cht"))
      {
        romFlags = 196608;
        extraFlags = 196611;
      }
      else if (model.contains("samsung") || brand.contains("samsung"))
      {
        romFlags = 262144;
      }
      else if (model.contains("sharp") || brand.contains("sharp"))
      {
        romFlags = 327680;
        if (model.contains("sh8188u"))
          extraFlags = 327681;
      }
      else if (model.contains("huawei") || brand.contains("huawei"))
      {
        romFlags = 458752;
        if (model.contains("p6-u06"))
          extraFlags = 458753;
      }
      else if (model.contains("a300t") || brand.contains("a300t"))
      {
        romFlags = 393216;
      }
      else if (model.contains("vivo") || brand.contains("vivo"))
      {
        romFlags = 851968;
      }
      else if (model.contains("xiaomi") || brand.contains("xiaomi") || modelName.equals("MI 3")
          || modelName.startsWith("MI-ONE") || modelName.startsWith("MI "))
      {
        romFlags = 524288;
      }
      else if (model.contains("meizu") || brand.contains("meizu"))
      {
        romFlags = 589824;
      }
      else if (model.contains("sony") || brand.contains("sony"))
      {
        romFlags = 655360;
        if (model.contains("c660"))
          extraFlags = 655361;
      }
      else if (model.contains("zte") || brand.contains("zte"))
      {
        romFlags = 720896;
      }
      else if (model.contains("coolpad") || brand.contains("coolpad"))
      {
        romFlags = 786432;
        if (model.contains(" 9190l"))
          extraFlags = 786433;
      }
      else
      {
        // Reached only when no vendor test matched; the value V5 gives the same flags as the
        // branch above that tests modelName directly.
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        if (miuiVersion != null && miuiVersion.equals("V5"))
          romFlags = 524288;
      }
    }
  }
}
