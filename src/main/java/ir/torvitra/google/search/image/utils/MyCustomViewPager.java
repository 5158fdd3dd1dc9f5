/*
 * ViewPager subclass that adds no behaviour of its own; it provides the two constructors needed
 * when it is built in code or inflated from XML.
 */
package ir.torvitra.google.search.image.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the app list's header slider.
 */
public class MyCustomViewPager extends ViewPager {

    public MyCustomViewPager(Context context) {
        super(context);
    }

    /**
     * A layout inflater calls this constructor, passing the XML attributes.
     */
    public MyCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
