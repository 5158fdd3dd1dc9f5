/*
 * SearchStateUpdater schedules this task to run 1500 ms after the completed state. It fades the
 * search icon from its current drawable back to the idle search_icon2 over 300 ms. If building the
 * transition throws, the idle image is set directly. The progress view is left untouched.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class ResetSearchIconDelayedTask implements Runnable {
    final SearchStateUpdater parent;
    ResetSearchIconDelayedTask(SearchStateUpdater parent) {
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
