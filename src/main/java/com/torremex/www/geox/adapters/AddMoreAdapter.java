/*
 * Binds a list of product items into RecyclerView rows, each showing a name, the first listed
 * price and an image loaded by Picasso. RecyclerView calls onCreateViewHolder to inflate a row and
 * cache its child views in MyViewHolder. It then calls onBindViewHolder for each position to fill
 * those cached views from the list entry, and getItemCount bounds the positions it asks for. The
 * list is held by reference, so changes to it appear only after the caller notifies the adapter.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.utils.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddMoreAdapter extends RecyclerView.Adapter<AddMoreAdapter.MyViewHolder> {

    private List<ProductsItems.ProductItems> items;
    private Context context;

    /**
     * Holds the child views found once per inflated row, so binding does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {

        private TextView productTitle;
        private ImageView productImage;
        private TextView priceHeaderTxt;
        private CardView transitionsContainer;

        private MyViewHolder(View view) {
            super(view);

            productTitle = view.findViewById(R.id.productTitle);
            productImage = view.findViewById(R.id.productImage);
            priceHeaderTxt = view.findViewById(R.id.priceHeaderTxt);
            transitionsContainer = view.findViewById(R.id.transitionsContainer);

        }
    }

    public AddMoreAdapter(List<ProductsItems.ProductItems> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ProductsItems.ProductItems item = this.items.get(position);

        holder.productTitle.setText(item.getName());

        // Only the first price entry is shown. When there are no prices the text is cleared, so a
        // recycled holder shows no earlier row's price.
        if (item.getProductItemPrices() != null && item.getProductItemPrices().size() > 0) {
            // For a first price with currency display name C and price P, the header reads "C P".
            holder.priceHeaderTxt.setText(item.getProductItemPrices().get(0).getCurrancyDisplayName()+" "+item.getProductItemPrices().get(0).getPrice());
        } else {
            holder.priceHeaderTxt.setText("");
        }

        // When the row has no URL, a recycled ImageView's pending load is cancelled and its old
        // image cleared.
        if (this.items.get(position).getUrl() != null  && !this.items.get(position).getUrl().isEmpty()) {

            // fit() sizes the image to the ImageView's measured bounds. into() replaces any
            // earlier load on the same recycled view, so a fast scroll doesn't leave a stale row's
            // image.
            Picasso.get()
                    .load(item.getUrl())
                    .fit()
                    .transform(new RoundedCornersTransformation(25, 0))
                    .into(holder.productImage);

        } else {
            Picasso.get().cancelRequest(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
