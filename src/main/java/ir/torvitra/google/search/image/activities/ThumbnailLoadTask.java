/*
 * Lists the external files directory and sorts it with CacheFileComparator. It then posts one
 * ThumbnailBindTask per history image view through the given handler, each 100 ms later, and all
 * tasks share the same sorted array.
 */
package ir.torvitra.google.search.image.activities;

import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

class ThumbnailLoadTask implements Runnable {
    final MainActivity activity;
    final Handler handler;
    ThumbnailLoadTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
    @Override public void run() {
        File dir = new File(activity.getExternalFilesDir(null).toString());
        // The listing must not be null, because it goes straight into Arrays.sort.
        File[] files = dir.listFiles();
        Arrays.sort(files, new CacheFileComparator(this));
        for (int i = 0; i < activity.historyImages.length; i++) {
            ImageView iv = activity.historyImages[i];
            handler.postDelayed(new ThumbnailBindTask(this, i, files, iv), 100);
        }
    }
}
