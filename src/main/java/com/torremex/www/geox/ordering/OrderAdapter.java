package com.torremex.www.geox.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.Basket;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for the basket rows on the checkout screen: image, name, chosen options, quantity
 * and total price, with a delete button. Clicks on the image and the delete button go to the
 * listener.
 */
public class OrderAdapter extends ArrayAdapter<Basket.BasketItem> {
    private Context context;
    private ArrayList<Basket.BasketItem> items;

    public OrderAdapter(Context context, int textViewResourceId, ArrayList<Basket.BasketItem> list) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.items = list;
    }

    /**
     * Swaps in the new list and redraws. getCount and getItem read this field, not the list given
     * to the ArrayAdapter constructor.
     */
    public void restart(ArrayList<Basket.BasketItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Basket.BasketItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Click callback for the row buttons. Both clicks check it for null, so rows drawn before
     * setListener simply ignore taps.
     */
    private OnCustomListClicked listener;

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    public interface OnCustomListClicked {
        void OnClickDeleteFromBasket(int position);

        void OnClickProductImage(View view, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.order_items, parent, false);
            holder = new viewHolder();
            holder.orderItemImage = convertView.findViewById(R.id.orderItemImage);
            holder.orderItemName = convertView.findViewById(R.id.orderItemName);
            holder.orderItemOptions = convertView.findViewById(R.id.orderItemOptions);
            holder.orderItemQuantity = convertView.findViewById(R.id.orderItemQuantity);
            holder.orderItemPrice = convertView.findViewById(R.id.orderItemPrice);
            holder.orderItemDelete = convertView.findViewById(R.id.orderItemDelete);
            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        holder.orderItemName.setText(items.get(position).getItemName());
        holder.orderItemQuantity.setText("x " + items.get(position).getItemQuantity());
        // The stored total keeps the space left over from removing the unit, e.g. " 12.5", so it
        // is trimmed before the unit is put back in front.
        if (items.get(position).getItemTotalPrice() != null) {
            holder.orderItemPrice.setText(items.get(position).getItemPriceUnit() + " " + items.get(position).getItemTotalPrice().trim());
        } else {
            holder.orderItemPrice.setText("");
        }

        // The chosen option names are joined with commas; a row with none hides the options line.
        StringBuilder options = new StringBuilder();
        if (items.get(position).getItemOptions() != null) {
            for (int i = 0; i < items.get(position).getItemOptions().size(); i++) {
                if (options.length() > 0)
                    options.append(", ");
                options.append(items.get(position).getItemOptions().get(i).getOptionName());
            }
        }
        if (options.length() > 0) {
            holder.orderItemOptions.setVisibility(View.VISIBLE);
            holder.orderItemOptions.setText(options.toString());
        } else {
            holder.orderItemOptions.setVisibility(View.GONE);
            holder.orderItemOptions.setText("");
        }

        // A row without a URL shows the placeholder, so a recycled row never keeps another item's
        // image.
        if (items.get(position).getItemURL() != null && !items.get(position).getItemURL().isEmpty()) {
            Picasso.get().load(items.get(position).getItemURL()).placeholder(R.drawable.place_holder).fit().centerCrop().into(holder.orderItemImage);
        } else {
            holder.orderItemImage.setImageResource(R.drawable.place_holder);
        }

        // New listeners are attached on every bind, so the captured position matches the row
        // that is shown.
        holder.orderItemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClickDeleteFromBasket(position);
            }
        });
        holder.orderItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClickProductImage(v, position);
            }
        });

        return convertView;
    }

    public class viewHolder {
        TextView orderItemName, orderItemOptions, orderItemQuantity, orderItemPrice;
        ImageView orderItemImage, orderItemDelete;
    }
}
