/*
 * Comparator that orders files by last-modified time, earliest first, for sorting cached files.
 */
package ir.torvitra.google.search.image.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first, by last-modified time: the cleanup keeps the newest at the end, and the
 * thumbnails are read from the end.
 */
class CacheFileComparator implements Comparator<File> {
    final Runnable task;
    CacheFileComparator(Runnable task) {
        this.task = task;
    }
    @Override public int compare(File a, File b) {
        // Long.compare avoids the overflow that subtracting two timestamps into an int could
        // cause; equal times give 0.
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
