/*
 * Fills one history thumbnail on the main screen. The slot at index shows the index-th newest file
 * from the sorted listing, or a bundled sample image when there are not enough files. The view's
 * tag is set to the Uri to search with, and a click listener is attached that opens the image
 * search for that Uri.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import ir.torvitra.google.search.image.utils.AppUtils;

class ThumbnailBindTask implements Runnable {
    final ThumbnailLoadTask parent;
    final int index;
    final File[] files;
    final ImageView imageView;
    ThumbnailBindTask(ThumbnailLoadTask parent, int index, File[] files, ImageView imageView) {
        this.parent = parent;
        this.index = index;
        this.files = files;
        this.imageView = imageView;
    }
    @Override public void run() {
        if(index<files.length) {
            // newest files first
            File f = files[files.length - (index + 1)];
            if(f!=null) {
                // Decoding is sized to the view's current width and height.
                Bitmap bitmap = AppUtils.decodeSampledBitmapFromFile(f.getAbsolutePath(), imageView.getWidth(), imageView.getHeight());
                imageView.setTag(Uri.fromFile(f));
                // A file that fails to decode keeps its file Uri as the tag, but the slot shows
                // its bundled image instead.
                if (bitmap != null) {
                    Bitmap bmp = AppUtils.scaleBitmap(parent.activity, bitmap, 300);
                    imageView.setImageBitmap(bmp);
                } else {
                    imageView.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(parent.activity.getResources(), parent.activity.imageResIds[index], imageView.getWidth(), imageView.getHeight()));
                }
            } else {
                // For a null entry, only the tag is set to the bundled image's Uri, and the image
                // is left as it was.
                imageView.setTag(AppUtils.getResourceUri(parent.activity,parent.activity.imageResIds[index]));
            }
        } else {
            // not enough files: fall back to the bundled sample images
            imageView.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(parent.activity.getResources(), parent.activity.imageResIds[index], imageView.getWidth(), imageView.getHeight()));
            // This fallback needs imageResIds to have an entry for every history slot.
            imageView.setTag(AppUtils.getResourceUri(parent.activity,parent.activity.imageResIds[index]));
        }
        // The listener is attached in every branch, so each slot's click reads the tag set above.
        imageView.setOnClickListener(new ThumbnailClickListener(this));
    }
}
