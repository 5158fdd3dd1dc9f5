/*
 * Holds the views of one grid row or the header. Type 1 finds the slider and indicator; other
 * types find the card, icon, name and description, plus the promo background for type 4. Fields
 * not found for a type stay null. The whole row view is the click target: onClick maps its adapter
 * position back to owner.items and forwards to the owner's listener.
 */
package ir.torvitra.google.search.image.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.model.AppInfo;
import ir.torvitra.google.search.image.utils.MyCustomViewPager;

public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final AppListAdapter owner;
    public CardView card;
    public TextView name;
    public TextView description;

    public ImageView promoBackground;
    public ImageView icon;
    public MyCustomViewPager slider;
    public CirclePageIndicator indicator;


    /**
     * The row type must match the inflated layout, since each branch looks up ids that exist only
     * in that layout.
     */
    public AppViewHolder(AppListAdapter owner, int type, View v) {
        super(v);
        this.owner = owner;
        v.setOnClickListener(this);
        if (type == 1) {
            slider = itemView.findViewById(R.id.slider);
            indicator = itemView.findViewById(R.id.indicator);
        } else {
            card = itemView.findViewById(R.id.wrap_app_item);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
            description = itemView.findViewById(R.id.app_des);
            if (type == 4)
                promoBackground = itemView.findViewById(R.id.ivPromoteBg);
        }
    }

    @Override
    public void onClick(View view) {
        if (owner.clickListener != null) {
            // getAdapterPosition can be -1 while the adapter is updating. The check below then
            // gives a null item, just as for the header at 0.
            int listIndex = getAdapterPosition();
            AppInfo item = null;
            if (listIndex > 0) {
                item = (AppInfo) owner.items.get(listIndex - 1);
            }
            // The listener is still called for the header and for -1, with a null item.
            owner.clickListener.onItemClick(view, listIndex, item);

        }
    }
}
