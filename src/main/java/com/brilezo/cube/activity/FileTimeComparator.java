/*
 * Compares files by lastModified, newer first; equal times give 0, so a stable sort such as
 * Collections.sort keeps their list order. Example: times 200 and 100 give -1, putting the first
 * file ahead.
 */
package com.brilezo.cube.activity;

import java.io.File;
import java.util.Comparator;

// Orders files newest first
final class FileTimeComparator
  implements Comparator<File>
{
  final SnapPicLoader loader;

  FileTimeComparator(SnapPicLoader loader)
  {
    this.loader = loader;
  }

  @Override
  public final int compare(File file1, File file2)
  {
    if (file1.lastModified() > file2.lastModified())
      return -1;
    if (file1.lastModified() < file2.lastModified())
      return 1;
    return 0;
  }
}
