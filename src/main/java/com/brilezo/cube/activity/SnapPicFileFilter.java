/*
 * Picks the files worth listing from the SnapPic photo folder.
 */
package com.brilezo.cube.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes the photos of the SnapPic folder: non-empty .jpg files.
 */
final class SnapPicFileFilter implements FilenameFilter
{
  final SnapPicLoader loader;

  SnapPicFileFilter(SnapPicLoader loader)
  {
    this.loader = loader;
  }

  @Override
  public final boolean accept(File dir, String name)
  {
    // The match ignores case, so "IMG.JPG" is accepted; File.length is 0 both for an empty file
    // and for one already gone, so both are skipped.
    return name.toLowerCase().endsWith(".jpg") && new File(dir, name).length() > 0;
  }
}
