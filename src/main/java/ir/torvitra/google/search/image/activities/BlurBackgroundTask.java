/*
 * Sets the help screen's image view to a blurred background drawable, decoded to fit the view's
 * current size.
 */
package ir.torvitra.google.search.image.activities;

import android.widget.ImageView;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class BlurBackgroundTask implements Runnable {

    final HelpActivity activity;
    final ImageView imageView;

    BlurBackgroundTask(HelpActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Width and height are read when the task runs, so posting it after layout gives the
        // decoder the real target size rather than zero.
        imageView.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(
                activity.getResources(),
                R.drawable.blur_notif_bg_dark,
                imageView.getWidth(),
                imageView.getHeight()
        ));
    }
}
