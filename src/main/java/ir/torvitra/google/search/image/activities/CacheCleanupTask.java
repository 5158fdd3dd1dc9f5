/*
 * Trims the app's external files directory down to the four files that sort last under
 * CacheFileComparator and deletes the rest. Any error, including a null listing, is only printed.
 */
package ir.torvitra.google.search.image.activities;

import java.io.File;
import java.util.Arrays;

class CacheCleanupTask implements Runnable {
    final MainActivity activity;
    CacheCleanupTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override public void run() {
        try {
                File dir = new File(activity.getExternalFilesDir(null).toString());
                File[] files = dir.listFiles();
                Arrays.sort(files, new CacheFileComparator(this));
                // keep only the last four files in sort order
                for (int i = 0; i < files.length - 4; i++) {
                    // With six files, i runs from 0 to 1 and deletes files[0] and files[1]. With
                    // four or fewer files, the loop does not run.
                    files[i].delete();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
