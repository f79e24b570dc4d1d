/*
 * Supplies brand images to an AdapterView list, one row per brand model, and reuses rows through a
 * holder stored in each row's tag. getCount, getItem and getItemId all read the adapter's own
 * list, which restart swaps before telling the view to redraw. Item ids are simply positions.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.BrandsItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrandsAdapter extends ArrayAdapter<BrandsItems.BrandModel> {

    private Context context;
    private List<BrandsItems.BrandModel> items;
    /**
     * Shared across calls and overwritten on every getView, so it refers only to the row currently
     * being bound.
     */
    private BrandsAdapter.viewHolder holder = null;

    public BrandsAdapter(@NonNull Context context, int resource, List<BrandsItems.BrandModel> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    /**
     * Replaces the list the overrides read and triggers a redraw through notifyDataSetChanged.
     */
    public void restart(List<BrandsItems.BrandModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BrandsItems.BrandModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored as the tag. A reused row hands that holder back from its tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.brands_items, parent, false);
            holder = new BrandsAdapter.viewHolder();

            holder.background = row.findViewById(R.id.background);


            row.setTag(holder);

        } else {
            holder = (BrandsAdapter.viewHolder) row.getTag();
        }



        // A brand with a null or empty URL starts no load.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl())
                    .fit()
                    .into(holder.background);
        }

        return row;
    }


    private class viewHolder {
        ImageView background;
    }

}
