/*
 * Click listener that opens AppDetailsActivity for one AppInfo, started from inside a fragment.
 */
package ir.torvitra.google.search.image.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import ir.torvitra.google.search.image.activities.AppDetailsActivity;
import ir.torvitra.google.search.image.model.AppInfo;

class AppDetailsClickListener implements View.OnClickListener {
    final Fragment fragment;
    final AppInfo item;
    AppDetailsClickListener(Fragment fragment, AppInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
    @Override public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AppDetailsActivity.class);
        // AppInfo is Parcelable, so the whole object travels in the intent under the key "item",
        // where the details screen can read it back with the same key.
        intent.putExtra("item", item);
        fragment.startActivity(intent);
    }
}
