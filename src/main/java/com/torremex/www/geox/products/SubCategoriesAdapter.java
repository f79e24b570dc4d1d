/*
 * Binds subcategory rows, each showing the name in upper case over a background image loaded with
 * Picasso, in a list or grid layout chosen by isGrid. Only the SubFragment constructor sets
 * subFragment, so only that constructor lets getView ask for more data as the last rows come into
 * view. getCount and getItem read this class's own items field, which restart replaces before it
 * tells the view to refresh.
 */
package com.torremex.www.geox.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.CategoriesItems;
import com.torremex.www.geox.ordering.SubCatigory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel> {

    private Context context;
    private List<CategoriesItems.CategoryModel> items;
    private boolean isGrid;
    private SubFragment subFragment;
    private String selectedBrandName,selectedBrandId;
    /**
     * This constructor leaves isGrid false and subFragment null, so rows use the list layout and
     * never trigger loadMore.
     */
    public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items,SubFragment subFragment,String selectedBrandName,String selectedBrandId, boolean isGrid) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.subFragment = subFragment;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
        this.isGrid = isGrid;
    }

    /**
     * The catigory argument is not stored; isGrid stays false and subFragment stays null.
     */
    public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items, SubCatigory catigory,String selectedBrandName, String selectedBrandId) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    /**
     * Only this class's field is replaced, but getCount and getItem read that field, so the new
     * list is what gets shown.
     */
    public void restart(List<CategoriesItems.CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoriesItems.CategoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A new row is inflated only when none is being recycled; its looked-up views are cached
        // in the tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            if (!isGrid)
                convertView = inflater.inflate(R.layout.sub_categories_items, parent,false);
            else
                convertView = inflater.inflate(R.layout.sub_categories_items_grid, parent,false);

            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.background = convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // toUpperCase uses the device's default locale.
        holder.title.setText(items.get(position).getName().toUpperCase());
        // A null or empty URL cancels the recycled view's pending load and shows the placeholder.
        if (items.get(position).getBackgroundImageUrl() != null && !items.get(position).getBackgroundImageUrl().isEmpty())
            Picasso.get().load(items.get(position).getBackgroundImageUrl()).placeholder(R.drawable.long_place_holder).fit().centerCrop().into(holder.background);
        else {
            Picasso.get().cancelRequest(holder.background);
            holder.background.setImageResource(R.drawable.long_place_holder);
        }
        // Example: with 10 items, binding position 8 or 9 calls loadMore, and it may be called
        // each time those rows are bound again.
        if (position + 2 >= getCount()) {
            if (subFragment != null)
                subFragment.loadMore();
        }
        return convertView;
    }

    /**
     * Holds the row's title and background views, so findViewById runs only once for each inflated
     * row.
     */
    public class viewHolder {
        TextView title;
        ImageView background;
    }

}
