package ir.torvitra.google.search.image.activities;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Same as the intent variant, but it loads the Uri the activity already holds.
 */
class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ImageSearchActivity activity;

    ImageLayoutListener(ImageSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // wait for the layout pass so the image container has a size
        // before the image is loaded into it

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Unregister first so later layout passes don't reload the image.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        activity.loadImage(activity.imageUri);
    }
}
