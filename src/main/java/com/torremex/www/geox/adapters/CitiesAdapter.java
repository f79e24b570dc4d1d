/*
 * Shows city names in uppercase in a list and reuses rows through a holder stored in each row's
 * tag. The overrides read the adapter's own list, which restart replaces before redrawing, and
 * each item id is its position.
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
import com.torremex.www.geox.items.CityItems;

import java.util.List;

public class CitiesAdapter extends ArrayAdapter<CityItems.CitiesList> {

    private Context context;
    private List<CityItems.CitiesList> items;
    /**
     * Reassigned on every getView call, so it points at the holder of whichever row was bound
     * last.
     */
    private CitiesAdapter.viewHolder holder = null;

    public CitiesAdapter(@NonNull Context context, int resource, List<CityItems.CitiesList> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    /**
     * Swaps the list and asks the view to redraw from it.
     */
    public void restart(List<CityItems.CitiesList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CityItems.CitiesList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.cities_items, parent, false);
            holder = new CitiesAdapter.viewHolder();

            holder.title = row.findViewById(R.id.title);


            row.setTag(holder);

        } else {
            holder = (CitiesAdapter.viewHolder) row.getTag();
        }



        // toUpperCase() with no argument uses the device's default locale, so "rome" is shown as
        // "ROME".
        holder.title.setText(items.get(position).getName().toUpperCase());



        return row;
    }


    private class viewHolder {
        TextView title;
    }

}
