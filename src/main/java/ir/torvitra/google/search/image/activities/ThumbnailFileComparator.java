package ir.torvitra.google.search.image.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first, by last-modified time; the thumbnails are read from the end.
 */
class ThumbnailFileComparator implements Comparator<File> {
    final ThumbnailLoadTask task;
    ThumbnailFileComparator(ThumbnailLoadTask task) {
        this.task = task;
    }
    @Override public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
