/*
 * Receives list clicks; AppViewHolder passes a null item for the header row.
 */
package ir.torvitra.google.search.image.adapter;

import android.view.View;

import ir.torvitra.google.search.image.model.AppInfo;

public interface ItemClickListener {
    void onItemClick(View view, int position, AppInfo item);
}
