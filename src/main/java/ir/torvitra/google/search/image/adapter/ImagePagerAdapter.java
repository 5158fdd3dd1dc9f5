/*
 * Pager adapter that creates one ImageFragment per ImageItem, passing the item in its arguments as
 * the Parcelable "item". The page count is the list size and page titles are the position numbers.
 * The constructor casts the context to Activity, so any other Context type throws
 * ClassCastException.
 */
package ir.torvitra.google.search.image.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.torvitra.google.search.image.fragment.ImageFragment;
import ir.torvitra.google.search.image.model.ImageItem;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    List items;
    private final Context context;
    private Activity activity;

    public ImagePagerAdapter(Context context, FragmentManager fm, List items) {
        super(fm);
        this.items = items;
        this.context = context;
        activity = (Activity) context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter asks for a new fragment only when it has none for that
        // position; the fragment reads its data from the arguments bundle.
        Fragment fragment = new ImageFragment();
        ImageItem item = (ImageItem) items.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not recreate pages
        // already shown.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just indexes, for example "0" and "1".
        return String.valueOf(position);
    }
}
