/*
 * One app manager entry; className holds the articleUrls link, not a class.
 */
package com.brilezo.cube.activity;

final class AppInfo
{
  String packageName;
  String label;
  String className;
  final AppManagerActivity activity;

  AppInfo(AppManagerActivity activity)
  {
    this.activity = activity;
  }
}
