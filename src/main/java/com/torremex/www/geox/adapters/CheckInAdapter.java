/*
 * Lists the branch entries the model marks as within range and shows each one's name in a reused
 * row. The overrides read the adapter's own list, which restart replaces before asking the view to
 * redraw, and positions double as item ids.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.BranchesLocation;

import java.util.List;

public class CheckInAdapter extends ArrayAdapter<BranchesLocation.WithinTheRangeBranch> {

    private Context context;
    private List<BranchesLocation.WithinTheRangeBranch> items;

    public CheckInAdapter(@NonNull Context context, int resource, List<BranchesLocation.WithinTheRangeBranch> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    /**
     * After this call the count and the rows come from the new list.
     */
    public void restart(List<BranchesLocation.WithinTheRangeBranch> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocation.WithinTheRangeBranch getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        viewHolder holder;

        // A row is inflated and its title view cached in the tag only when no row is offered for
        // reuse. Later binds read the cached view back from the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.home_branches_items, parent, false);
            holder = new viewHolder();

            holder.title = row.findViewById(R.id.title);


            row.setTag(holder);

        } else {
            holder = (viewHolder) row.getTag();
        }



        // The title is set on every bind, so a reused row never keeps an earlier branch's name.
        holder.title.setText(items.get(position).getName());



        return row;
    }


    public class viewHolder {
        TextView title;

    }

}
