/*
 * Waits for the first global layout pass, then loads the image whose URI came in the launching
 * intent, so the image container already has a size.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.os.Build;
import android.view.ViewTreeObserver;

class IntentImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ImageSearchActivity activity;
    final Intent intent;

    IntentImageLayoutListener(ImageSearchActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onGlobalLayout() {

        // Removing the listener at once stops later layout passes from loading the image again.
        // Below API 16 the older method name is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // The URI is null if the extra is absent.
        activity.imageUri = intent.getParcelableExtra("ir.torvitra.intent.key.imageUri");

        activity.loadImage(activity.imageUri);
    }
}
