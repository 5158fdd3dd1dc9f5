/*
 * Switches the image search screen's status indicator between five states given as an int: 1 idle,
 * 2 searching, 3 failed, 4 completed and 5 inactive. Each run first cancels any pending icon
 * reset. It then cross-fades the search icon to the state's image over 300 ms, or sets the image
 * directly if that throws. The progress view runs only in state 2; it is stopped and hidden in
 * states 1, 3 and 4 and left untouched in state 5. States 3 and 4 store a new Handler and reset
 * task on the activity, so the icon returns to the idle image 1500 ms later.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class SearchStateUpdater implements Runnable {
    final ImageSearchActivity activity;
    final int state;
    SearchStateUpdater(ImageSearchActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }
    @Override public void run() {
        try {
            // Cancelling first stops a reset scheduled by an earlier failed or completed state
            // from overwriting this state. Any exception here is ignored, so the icon update still
            // runs.
            activity.handler.removeCallbacks(activity.runnable);
        } catch (Exception ignored) {
        }
        // A state outside 1 to 5 matches no case, so the run only cancels the pending reset.
        switch (state) {
            // idle
            case 1:

                try {
                    // Each transition starts from the drawable the icon shows now, so one state
                    // fades into the next.
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.search_icon2);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{activity.searchIcon.getDrawable(),bitmapDrawable});
                    activity.searchIcon.setImageDrawable(transition);
                    transition.startTransition(300);
                } catch (Exception e) {
                    // If the animated path fails, the idle image is still set, just without the
                    // fade.
                    AppUtils.setImageResource(activity.searchIcon,R.drawable.search_icon2);
                }
                // Idle stops and hides the progress view.
                activity.progressView.stop();
                activity.progressView.setVisibility(View.INVISIBLE);

                break;
            // searching
            case 2:

                try {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.searching_icon);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{activity.searchIcon.getDrawable(),bitmapDrawable});
                    activity.searchIcon.setImageDrawable(transition);
                    transition.startTransition(300);
                } catch (Exception e) {
                    AppUtils.setImageResource(activity.searchIcon,R.drawable.searching_icon);
                }
                // Only the searching state starts and shows the progress view.
                activity.progressView.start();
                activity.progressView.setVisibility(View.VISIBLE);

                break;
            // failed: show the failure icon, then reset it after a delay
            case 3:

                try {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.faild_search_icon);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{activity.searchIcon.getDrawable(),bitmapDrawable});
                    activity.searchIcon.setImageDrawable(transition);
                    transition.startTransition(300);
                } catch (Exception e) {
                    AppUtils.setImageResource(activity.searchIcon,R.drawable.faild_search_icon);
                }
                // The Handler and task are stored on the activity so that the next run can cancel
                // this reset with removeCallbacks.
                activity.handler = new Handler();
                activity.runnable = new ResetSearchIconTask(this);
                // After 1500 ms the icon fades back to the idle image, while the progress view
                // stays hidden.
                activity.handler.postDelayed(activity.runnable, 1500);
                activity.progressView.stop();
                activity.progressView.setVisibility(View.INVISIBLE);

                break;
            // completed: show the success icon, then reset it after a delay
            case 4:

                try {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.correct_search_icon);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{activity.searchIcon.getDrawable(),bitmapDrawable});
                    activity.searchIcon.setImageDrawable(transition);
                    transition.startTransition(300);
                } catch (Exception e) {
                    AppUtils.setImageResource(activity.searchIcon,R.drawable.correct_search_icon);
                }
                // This follows the same scheme as the failed state, with
                // ResetSearchIconDelayedTask doing the reset.
                activity.handler = new Handler();
                activity.runnable = new ResetSearchIconDelayedTask(this);
                activity.handler.postDelayed(activity.runnable, 1500);
                activity.progressView.stop();
                activity.progressView.setVisibility(View.INVISIBLE);

                break;
            // inactive
            case 5:
                // The inactive state changes only the icon and schedules no reset; the progress
                // view keeps its current state.
                try {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.inactive_search_icon2);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{activity.searchIcon.getDrawable(),bitmapDrawable});
                    activity.searchIcon.setImageDrawable(transition);
                    transition.startTransition(300);
                } catch (Exception e) {
                    AppUtils.setImageResource(activity.searchIcon,R.drawable.inactive_search_icon2);
                }
                break;
        }
    }
}
