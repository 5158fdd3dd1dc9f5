/*
 * SearchStateUpdater schedules this task to run 1500 ms after the failed state. It cross-fades the
 * search icon from whatever it shows back to the idle search_icon2 over 300 ms. If that throws,
 * the image is set directly without animation. The progress view is not changed.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class ResetSearchIconTask implements Runnable {
    final SearchStateUpdater parent;
    ResetSearchIconTask(SearchStateUpdater parent) {
        this.parent = parent;
    }
    @Override public void run() {
        try {
            final Bitmap bitmap = BitmapFactory.decodeResource(parent.activity.getResources(), R.drawable.search_icon2);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(parent.activity.getResources(),bitmap);
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{parent.activity.searchIcon.getDrawable(),bitmapDrawable});
            parent.activity.searchIcon.setImageDrawable(transition);
            transition.startTransition(300);
        } catch (Exception e) {
            AppUtils.setImageResource(parent.activity.searchIcon,R.drawable.search_icon2);
        }
    }
}
