/*
 * Fragment that renders one ImageItem, passed as the "item" Parcelable argument, into the
 * ImageView of fragment_image.
 */
package ir.torvitra.google.search.image.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.model.ImageItem;

/**
 * One home screen slide: its bundled drawable or remote image. A slide with a uri opens it.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = view.findViewById(R.id.image);
        // The arguments must carry "item"; a fragment created without them has no item to read
        // here.
        ImageItem item = getArguments().getParcelable("item");
        // A nonzero resourceId wins. Only a 0 id falls through to loading remoteImageUrl with
        // Glide, whose load is bound to this fragment's lifecycle and stops with it.
        if (item.getResourceId() != 0) {
            imageView.setImageResource(item.getResourceId());
        } else {
            Glide.with(this).load(item.getRemoteImageUrl()).into(imageView);
        }
        // No click listener is set when uri is null or empty, so such slides do nothing when
        // tapped.
        if (!TextUtils.isEmpty(item.getUri())) {
            imageView.setOnClickListener(new OpenUriClickListener(this, item.getUri()));
        }
        return view;
    }
}
