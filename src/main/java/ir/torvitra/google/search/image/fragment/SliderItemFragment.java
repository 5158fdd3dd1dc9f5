/*
 * Fragment for one page of a slider, built from an AppInfo passed as the "item" Parcelable
 * argument.
 */
package ir.torvitra.google.search.image.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.model.AppInfo;

/**
 * One page of the app list's header slider: the app's promotion image, opening its details.
 */
public class SliderItemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_item, container, false);
        ImageView imageView = view.findViewById(R.id.image);
        AppInfo item = getArguments().getParcelable("item");
        // Only promoteImageUrl is used here. Glide loads it in the background and binds the
        // request to this fragment's lifecycle.
        Glide.with(this).load(item.getPromoteImageUrl()).into(imageView);
        // The same AppInfo object goes to the listener, so the details screen receives exactly the
        // data this page was built from.
        imageView.setOnClickListener(new AppDetailsClickListener(this, item));
        return view;
    }
}
