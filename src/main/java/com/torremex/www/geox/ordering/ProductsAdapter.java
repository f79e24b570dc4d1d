/*
 * Binds products to rows showing an image loaded by Picasso, the product name and its first price,
 * for either ItemsListActivity or ProductsFragment depending on the constructor. productsFragment
 * is set only by the fragment constructor, so paging through loadMore runs only for that caller.
 * As in OrderHistoryAdapter, the list reference is kept here and swapped by restart, and getCount
 * and getItem read from it.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.products.ProductsFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends ArrayAdapter<ProductsItems.ProductItems> {
    private List<ProductsItems.ProductItems> items;
    private Context context;
    private ProductsFragment productsFragment;
    private String selectedBrandName;

    private String selectedBrandId;


    public ProductsAdapter(Context context, int textViewResourceId, List<ProductsItems.ProductItems> list,
                           ItemsListActivity activity, String selectedBrandName, String selectedBrandId) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.items = list;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }


    public ProductsAdapter(Context context, int textViewResourceId, List<ProductsItems.ProductItems> list,
                           ProductsFragment productsFragment, String selectedBrandName, String selectedBrandId) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.items = list;
        this.productsFragment = productsFragment;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    /**
     * Replaces the reference and refreshes; the overridden getCount and getItem make the new list
     * the one that is displayed.
     */
    public void restart(List<ProductsItems.ProductItems> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductsItems.ProductItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, not any product id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.product_item_header, parent, false);
            holder = new viewHolder();
            initControls(convertView, holder);
            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        // Without a URL a recycled view drops its pending load and goes back to the placeholder.
        if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty()) {
            // The placeholder shows while the image loads, and the picture is scaled to 300 by 300
            // pixels before display.
            Picasso.get().load(items.get(position).getUrl()).placeholder(R.drawable.place_holder).resize(300, 300).into(holder.background);
        } else {
            Picasso.get().cancelRequest(holder.background);
            holder.background.setImageResource(R.drawable.place_holder);
        }
        holder.productTitle.setText(items.get(position).getName());
        if (items.get(position).getProductItemPrices() != null && items.get(position).getProductItemPrices().size() > 0) {
            // Only the first price entry is used; a price of 0 hides the label but still sets its
            // text. Without any prices the label is emptied.
            if (items.get(position).getProductItemPrices().get(0).getPrice() == 0) {
                holder.priceUnitHeader.setVisibility(View.INVISIBLE);
            } else {
                holder.priceUnitHeader.setVisibility(View.VISIBLE);
            }
            // The text is the price's string form, a space, and the currency display name of that
            // same first entry.
            holder.priceUnitHeader.setText(items.get(position).getProductItemPrices().get(0).getPrice() + " " + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
        } else {
            holder.priceUnitHeader.setText("");
        }
        // Request the next page when the end of the list is near
        if (position + 2 >= getCount()) {
            if (productsFragment != null) {
                productsFragment.loadMore();
            }
        }
        return convertView;
    }

    /**
     * Looks up the row's three views once so recycled rows skip findViewById.
     */
    private void initControls(View view, viewHolder holder) {
        holder.productTitle = view.findViewById(R.id.productTitle);
        holder.background = view.findViewById(R.id.background);
        holder.priceUnitHeader = view.findViewById(R.id.priceUnitHeader);
    }


    /**
     * Caches a row's views and is stored as the row's tag.
     */
    public class viewHolder {
        private TextView priceUnitHeader,
                productTitle;
        private ImageView background;

    }
}
