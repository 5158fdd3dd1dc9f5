/*
 * RecyclerView adapter whose position 0 is always a header slider (view type 1) and whose position
 * p ≥ 1 shows items[p-1]. Item view types come from AppInfo.getViewType: 3 selects the big layout,
 * 4 the ad layout with a promo background, and other values the small layout. Binding the header
 * wraps sliderItems in a SliderPagerAdapter. It also starts SliderAutoScrollTask on a Handler,
 * which calls slideTo every slideDelay ms. AppViewHolder reads items and clickListener directly to
 * resolve clicks.
 */
package ir.torvitra.google.search.image.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.model.AppInfo;
import ir.torvitra.google.search.image.utils.MyCustomViewPager;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * Raw list of AppInfo. AppViewHolder also reads it to find the clicked item.
     */
    List items;
    private List sliderItems;
    ItemClickListener clickListener;
    private Activity activity;

    Handler handler;
    MyCustomViewPager sliderPager;
    /**
     * Delay in milliseconds between automatic slides.
     */
    int slideDelay = 7000;
    /**
     * Counts automatic advances since the last wrap to page 0.
     */
    int slideCount = 0;
    Runnable autoSlideTask = new SliderAutoScrollTask(this);
    private boolean autoSlideEnabled = true;
    /**
     * Guards startAutoSlide so the timer is started once per adapter, even though the header can
     * be bound many times.
     */
    private boolean autoSlideStarted = false;

    /**
     * Captured in buildHolder and used by Glide in bindHolder. Binding therefore relies on a
     * holder having been created first, which RecyclerView always does.
     */
    private Context context;

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent, viewType);
    }

    public AppListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first call keeps the caller's list itself, so later calls append into that same list
     * object.
     */
    public void addSliderItems(List sliderItems) {
        if (this.sliderItems != null) {
            this.sliderItems.addAll(sliderItems);
        } else {
            this.sliderItems = sliderItems;
        }
        notifyDataSetChanged();
    }

    /**
     * The first call keeps the caller's list itself, so later calls append into that same list
     * object.
     */
    public void addItems(List items) {
        if (this.items != null) {
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public AppViewHolder buildHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder;
        context = parent.getContext();
        // Type 1 is the header slider, 3 the big grid item, 4 the ad item, and any other value the
        // small grid item.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.header_slider, parent, false);
            holder = new AppViewHolder(this, viewType, v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(R.layout.app_item_big_grid_layout, parent, false);
            holder = new AppViewHolder(this, viewType, v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(context).inflate(R.layout.app_item_adver_layout, parent, false);
            holder = new AppViewHolder(this, viewType, v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_small_grid_layout, parent, false);
            holder = new AppViewHolder(this, viewType, v);
        }
        return holder;
    }

    public void bindHolder(AppViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            if (sliderItems == null) return; // no "slider" array: the header slot stays empty
            FragmentActivity mActivity = (FragmentActivity) activity;
            SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(activity, mActivity.getSupportFragmentManager(), sliderItems);
            // Setting the limit to the slide count keeps every slide page alive instead of
            // recreating them while paging.
            holder.slider.setOffscreenPageLimit(sliderItems.size());
            holder.slider.setAdapter(pagerAdapter);
            holder.indicator.setViewPager(holder.slider);
            // The indicator stroke is 1 dp in pixels; for example, a density of 2.0 gives 2 px.
            final float density = activity.getResources().getDisplayMetrics().density;
            holder.indicator.setStrokeWidth(1.0f * density);
            sliderPager = holder.slider;
            if (holder.slider.getAdapter().getCount() > 0) {
                // The Handler is created on the binding (main) thread, so the task it posts also
                // runs there.
                if (handler == null) handler = new Handler();
                // The first start runs the task immediately. With 3 slides, slideTo moves to page
                // 1 with slideCount 1; the next two lines undo that, back to page 0 and count 0.
                // On a rebind only those two lines act, resetting the slider.
                startAutoSlide();
                slideCount = 0;
                sliderPager.setCurrentItem(0);
                autoSlideEnabled = false;
            }
        } else {
            // The header occupies position 0, so items are shifted by one.
            AppInfo item = (AppInfo) items.get(position - 1);
            holder.name.setText(item.getName());
            holder.description.setText(Html.fromHtml(item.getDescription()));
            Glide.with(context).load(item.getIconUrl()).into(holder.icon);
            // Only the ad layout has a promo background; the placeholder shows until the image
            // loads.
            if (getItemViewType(position) == 4) {
                Glide.with(context).load(item.getPromoteImageUrl()).placeholder(R.drawable.bg_adver1).into(holder.promoBackground);
            }
        }
    }

    /**
     * Type 1 is the header slot at position 0, with or without slides.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, an item whose getViewType is 0 or negative is shown with the big layout
        // (3).
        int viewType;
        if (position == 0) {
            viewType = 1;
        } else {
            viewType = ((AppInfo) items.get(position - 1)).getViewType();
            if (viewType <= 0) viewType = 3; // default: big item
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The header counts only once items exist: null items give 0 rows even if slider items are
        // set, and an empty list gives 1 row, the header alone.
        return items == null ? 0 : (items.size() + 1);
    }

    // Moves the slider one page forward and wraps to the first page after the last one.
    void slideTo(int count) {
        // setCurrentItem(index + 1) is relative to the current page, while slideCount counts
        // ticks. With 3 pages, ticks 1 and 2 advance and tick 3 resets to page 0 and count 0.
        int index = sliderPager.getCurrentItem();
        slideCount++;
        if (slideCount < count) {
            sliderPager.setCurrentItem(index + 1);
        } else if (slideCount == count) {
            slideCount = 0;
            sliderPager.setCurrentItem(0);
        } else {
            stopAutoSlide();
        }
    }

    void startAutoSlide() {
        if (!autoSlideStarted) {
            autoSlideStarted = true;
            autoSlideTask.run();
        }
    }

    /**
     * Requires handler, which is created only when a header with at least one slide has been
     * bound.
     */
    void stopAutoSlide() {
        handler.removeCallbacks(autoSlideTask);
    }

    /**
     * AppViewHolder.onClick reads this field; while it is null, clicks do nothing.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
