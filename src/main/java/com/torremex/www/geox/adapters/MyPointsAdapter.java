/*
 * Renders a user's points history, one entry per row. Each row's sign, color and label come from
 * the entry's trigger type, and optional expiry and activation dates are shown when present. Each
 * getView reuses or inflates a row and fills it from the entry at that position. When the row is
 * near the end of the list, getView also asks the owning MyPoints screen to load more. The adapter
 * reads its own list, which restart replaces.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.geox.MyPoints;
import com.torremex.www.geox.R;
import com.torremex.www.geox.items.MyPointsItems;

import java.util.List;

public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {

    private Context context;
    private List<MyPointsItems.UserBalanceHistoryModel> items;
    /**
     * The screen that owns this list; only its loadMore is called, from getView.
     */
    private MyPoints myPoints;

    public MyPointsAdapter(@NonNull Context context, int resource, List<MyPointsItems.UserBalanceHistoryModel> items, MyPoints myPoints) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.myPoints = myPoints;
    }


    public void restart(List<MyPointsItems.UserBalanceHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MyPointsAdapter.viewHolder holder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.my_points_history_items, parent, false);
            holder = new MyPointsAdapter.viewHolder();

            holder.PointsNumber  = row.findViewById(R.id.PointsNumber);
            holder.PointsDescription  = row.findViewById(R.id.PointsDescription);
            holder.SourceName  = row.findViewById(R.id.SourceName);
            holder.Time = row.findViewById(R.id.Time);
            holder.Date  = row.findViewById(R.id.Date);
            holder.DateExpierd  = row.findViewById(R.id.DateExpierd);
            holder.ExpierdLayout  = row.findViewById(R.id.ExpierdLayout);
            holder.DateActive  = row.findViewById(R.id.DateActive);
            holder.ActiveLayout = row.findViewById(R.id.ActiveLayout);

            row.setTag(holder);

        } else {
            holder = (MyPointsAdapter.viewHolder) row.getTag();
        }

        // Every branch sets all five styled values (source, description, number text and both
        // colors), so a reused row never keeps an earlier entry's look.
        switch (items.get(position).getTriggerType()) {

            // Types 1 and 3 render the same way as the default: a "+ " prefix in the primary dark
            // color.
            case 1: {

                holder.SourceName.setText(items.get(position).getSource() + " ");
                holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("+ " + items.get(position).getNumberOfPoints());
                holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
            }
            case 3: {


                holder.SourceName.setText(items.get(position).getSource() + " ");
                holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("+ " + items.get(position).getNumberOfPoints());
                holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                break;
            }
            // These types show the count with a "- " prefix in gray, so an entry of 50 points
            // reads "- 50".
            case 2:
            case 11:
            case 14:
            case 15: {

                holder.SourceName.setText(items.get(position).getSource() + " ");
                holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("- " + items.get(position).getNumberOfPoints());
                holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.gray));
                holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.gray));
                break;
            }
            // This type puts the returned label before the source and shows the count with only a
            // leading space and no sign, in red.
            case 17: {

                holder.SourceName.setText(context.getResources().getString(R.string.Returned_st) +" "+ items.get(position).getSource() + " ");
                holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText(" " + items.get(position).getNumberOfPoints());
                holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.redColor));
                holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.redColor));
                break;
            }
            // Types 4 to 7, and any type not listed above, take the default "+ " style.
            case 4:
            case 5:
            case 6:
            case 7:
            default: {

                holder.SourceName.setText(items.get(position).getSource() + " ");
                holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("+ " + items.get(position).getNumberOfPoints());
                holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        // Only the first whitespace-separated token of the expiry value is shown, so for "A B" the
        // expiry text reads "A". The layout is hidden when there is no expiry value, so a reused
        // row doesn't show an old one.
        if (items.get(position).getExpiryDate() != null) {
            holder.ExpierdLayout.setVisibility(View.VISIBLE);
            String[] DateExpiredTime = items.get(position).getExpiryDate().split("\\s+");
            holder.DateExpierd.setText(DateExpiredTime[0]);
        } else {
            holder.ExpierdLayout.setVisibility(View.GONE);
        }


        // The activation row is shown only when the current status is 1 and an activation value
        // exists; every other case hides it.
        if(items.get(position).getCurrentStatus() == 1) {
            if (items.get(position).getActivationDate() != null) {
                holder.ActiveLayout.setVisibility(View.VISIBLE);
                String[] DateActiveTime = items.get(position).getActivationDate().split("\\s+");
                holder.DateActive.setText(DateActiveTime[0]);
            } else {
                holder.ActiveLayout.setVisibility(View.GONE);
            }

        } else {
            holder.ActiveLayout.setVisibility(View.GONE);
        }

        // The creation value must split into at least three whitespace-separated tokens. For "A B
        // C", the date view shows "A" and the time view shows "B C".
        String[] DateTime = items.get(position).getCreationDate().split("\\s+");
        holder.Time.setText(DateTime[1]+" "+DateTime[2]);
        holder.Date.setText(DateTime[0]);

        // Fires for the last two positions: with 20 entries, binding position 18 or 19 calls
        // loadMore. It can fire on each such bind, not just once.
        if (position+2 >= getCount()) {
            myPoints.loadMore();
        }

        return row;
    }


    public class viewHolder {
        TextView PointsNumber, PointsDescription, SourceName, Time, Date, DateExpierd, DateActive ;
        LinearLayout ActiveLayout, ExpierdLayout;

    }

}
