/*
 * RecyclerView decoration that reserves a fixed inset around every item view, with each side given
 * in pixels.
 */
package ir.torvitra.google.search.image.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same spacing on each side.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int top;
    private final int right;
    private final int bottom;
    private final int left;

    /**
     * The arguments follow the order top, right, bottom, left, while Rect.set takes left, top,
     * right, bottom, so getItemOffsets reorders them.
     */
    public SpacingItemDecoration(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Insets of neighbouring items add up: with a bottom of 8 and a top of 8, two stacked
        // items end up 16 px apart.
        outRect.set(left, top, right, bottom);
    }
}
