package ir.torvitra.google.search.image.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first, by last-modified time, so the cleanup keeps the newest at the end.
 */
class CacheFileComparator implements Comparator<File> {
    final CacheCleanupTask task;
    CacheFileComparator(CacheCleanupTask task) {
        this.task = task;
    }
    @Override public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
