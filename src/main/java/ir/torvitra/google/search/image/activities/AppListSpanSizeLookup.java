package ir.torvitra.google.search.image.activities;

import android.support.v7.widget.GridLayoutManager;

class AppListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final AppListActivity activity;
    AppListSpanSizeLookup(AppListActivity activity) {
        this.activity = activity;
    }
    // view type 2 takes one column, everything else the full row
    @Override public int getSpanSize(int position) {
        // Assumes a three-span grid, so three type-2 items share one row.
        return activity.adapter.getItemViewType(position)==2?1:3;
    }
}
