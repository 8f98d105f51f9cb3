/*
 * Orders files newest first by last-modified time, so a sorted list starts with the most recently
 * changed file; equal times compare as equal.
 */
package com.brilezo.cleaner.panel;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File> {

    final SnapPicLoader owner;

    FileModifiedComparator(SnapPicLoader target) {
        owner = target;
    }

    @Override
    public int compare(File f1, File f2) {
        long t1 = f1.lastModified();
        long t2 = f2.lastModified();
        // 新的在前，时间相同时视为相等
        return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
    }

}
