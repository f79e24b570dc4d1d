/*
 * Binds each branch to a row that shows its name and an image loaded by Picasso, and reuses rows
 * through a holder stored as the view's tag. The list is shared with Branches, which appends pages
 * to it and then calls restart, and drawing either of the last two rows asks Branches to load the
 * next page.
 */
package com.torremex.www.geox.branches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.geox.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BranchesListAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {
    private Context context;
    private List<BranchesListItems.BranchModel> items;
    private Branches branches;

    /**
     * Keeps its own reference to the list, and getCount and getItem read that reference, so
     * restart can swap lists without changing ArrayAdapter's own list.
     */
    public BranchesListAdapter(Context context, int textViewResourceId,
                               List<BranchesListItems.BranchModel> objects, Branches branches) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.branches = branches;
    }

    public void restart(List<BranchesListItems.BranchModel> objects) {
        this.items = objects;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public BranchesListItems.BranchModel getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        // Child views are looked up once per inflated row; recycled rows take them from the tagged
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.branches_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.branchImage = convertView.findViewById(R.id.branchImage);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getName());
        // Null or empty URLs skip Picasso; a recycled row drops its pending load and goes back to
        // the placeholder.
        if ((items.get(position).getImageUrl() != null) && (!items.get(position).getImageUrl().isEmpty())) {
            Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.long_place_holder).fit().into(holder.branchImage);
        } else {
            Picasso.get().cancelRequest(holder.branchImage);
            holder.branchImage.setImageResource(R.drawable.long_place_holder);
        }
        // With 20 rows, drawing position 18 or 19 calls loadMore; its relatedLoading flag ignores
        // repeat calls while a page is loading.
        if (position + 2 >= getCount()) {
            //load more
            branches.loadMore();
        }
        return convertView;
    }

    public class viewHolder {
        TextView title;
        ImageView branchImage;
    }
}
