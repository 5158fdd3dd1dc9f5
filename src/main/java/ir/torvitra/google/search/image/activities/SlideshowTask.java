/*
 * Runnable that advances MainActivity's slider by one slide and then schedules the next advance on
 * the activity's sliderHandler.
 */
package ir.torvitra.google.search.image.activities;

/**
 * Holds only the activity and reads the handler, runnable and interval from it on each run, so a
 * changed slideIntervalMs takes effect from the next re-post.
 */
class SlideshowTask implements Runnable {
    final MainActivity activity;
    SlideshowTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override public void run() {
        activity.advanceSlide();
        // Re-posts slideRunnable after each advance, so slides change every slideIntervalMs until
        // that callback is removed.
        activity.sliderHandler.postDelayed(activity.slideRunnable, activity.slideIntervalMs);
    }
}
