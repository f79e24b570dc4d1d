/*
 * Supplies ViewPager pages, one per slider item, each an inflated slider_item view whose image
 * Picasso loads from the item's URL. The inflated view itself is the page key: instantiateItem
 * adds and returns it, isViewFromObject compares by identity and destroyItem removes it.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.SliderItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SliderItems.Datum> items;
    public SliderAdapter(Context ctx,List<SliderItems.Datum> item) {
        mContext = ctx;
        items = item;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Both this and destroyItem cast the key to LinearLayout, so slider_item's root has to be
        // one or a ClassCastException follows.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.slider_item, container, false);
        ImageView imageView = view.findViewById(R.id.sliderImage);
        // A null or empty URL skips loading and leaves the layout's own image; fit() sizes the
        // loaded image to the view.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()){
            Picasso.get().load(items.get(position).getImageUrl()).
                    fit().
                    into(imageView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
