/*
 * Moves the adapter's slider one step, then re-posts itself on the adapter's handler after
 * slideDelay ms, so it repeats for as long as it runs.
 */
package ir.torvitra.google.search.image.adapter;

class SliderAutoScrollTask implements Runnable {
    final AppListAdapter adapter;

    SliderAutoScrollTask(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // The page count is read on each tick, so added slides change when the wrap happens.
        adapter.slideTo(adapter.sliderPager.getAdapter().getCount());
        adapter.handler.postDelayed(adapter.autoSlideTask, adapter.slideDelay);
    }
}
