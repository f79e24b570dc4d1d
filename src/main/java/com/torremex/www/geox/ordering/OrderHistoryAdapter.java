/*
 * Binds each order to a row showing its id, creation date and time, and a status icon with its
 * label, and asks OrderHistory for another page when one of the last two rows is drawn. The list
 * reference comes from OrderHistory, which appends to the same list, and restart swaps in a new
 * reference. getCount and getItem read from that reference rather than from ArrayAdapter's own
 * storage. Dates are parsed from the server string and shifted by the device time zone's current
 * offset before UtilityHelper.convertDate formats them.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.OrderHistoryItems;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel> {
    private Context context;
    /**
     * The orders being shown; OrderHistory.loadMore adds to this same list, and the new rows
     * appear once notifyDataSetChanged runs.
     */
    private List<OrderHistoryItems.UserOrderModel> items;

    private OrderHistory orderHistory;

    public OrderHistoryAdapter(Context context, int textViewResourceId, List<OrderHistoryItems.UserOrderModel> list, OrderHistory orderHistory) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.items = list;
        this.orderHistory = orderHistory;
    }

    /**
     * Replaces only this field, not the list handed to super. Because getCount and getItem are
     * overridden, the ListView still sees the new list.
     */
    public void restart(List<OrderHistoryItems.UserOrderModel> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderHistoryItems.UserOrderModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the order id; OrderHistory reads the order id from its
        // own list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A view is inflated and its children looked up only when there is nothing to recycle;
        // recycled views carry their holder in the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.order_history_items, parent, false);
            holder = new viewHolder();
            holder.OrderIdTxt = convertView.findViewById(R.id.OrderIdTxt);
            holder.DateTxt = convertView.findViewById(R.id.DateTxt);
            holder.TimeTxt = convertView.findViewById(R.id.TimeTxt);
            holder.orderStatusTxt = convertView.findViewById(R.id.orderStatusTxt);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();
        Log.e("Id", items.get(position).getId() + " !");
        holder.OrderIdTxt.setText(context.getResources().getString(R.string.OrderNumber_st) + " " + items.get(position).getId());
        holder.DateTxt.setText(setCorrectDate(position));
        holder.TimeTxt.setText(setCorrectTimeZone(position));


        // Status ids 1 to 6 each pick an icon and a label; any other id sets neither.
        switch (items.get(position).getStatusID()) {
            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.PendingForReview_st));
                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.Approved_st));
                break;
            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderInKitchen_st));
                break;
            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderReadyForDelivery_st));
                break;
            case 5:
                Picasso.get().load(R.drawable.canceled).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsCanceled_st));
                break;
            case 6:
                Picasso.get().load(R.drawable.closed).into(holder.image);
                holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsClosed_st));
                break;
        }

        // Request the next page when the end of the list is near
        if (position + 2 >= getCount()) {
            orderHistory.loadMore();
        }
        return convertView;
    }

    /**
     * Formats the order's creation date as year-month-day, shifted by the device's UTC offset like
     * the time. The server value has its "T" replaced by a space to fit the parse pattern. If
     * parsing fails, the current time is shown instead; a missing date gives an empty string.
     */
    private String setCorrectDate(int position) {
        long finalTime;
        long mili;
        // kk is the hour from 1 to 24. The pattern parses in the device's default zone, and parse
        // ignores any trailing text after the seconds, such as fractions.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date dNow = new Date();
        if (items.get(position).getCreationDate() != null) {
            String creationTime = items.get(position).getCreationDate().replace("T", " ");
            try {
                mili = sdf.parse(creationTime.trim()).getTime();
                // The offset used is the one in effect now, not at the order's creation time.
                finalTime = mili + tz.getOffset(dNow.getTime());
            } catch (ParseException e) {
                finalTime = System.currentTimeMillis();
            }

            // convertDate is given the shifted milliseconds as a decimal string.
            return UtilityHelper.convertDate("" + finalTime, "yyyy-MMM-dd");
        } else {
            return "";
        }

    }

    /**
     * Parses the creation date the same way as setCorrectDate but formats only the time as "h:mm
     * a". A +5:30 zone adds 19,800,000 ms; a failed parse shows the current time, and a missing
     * date gives an empty string.
     */
    private String setCorrectTimeZone(int position) {
        long finalTime;
        int timeZone;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date dNow = new Date();
        if (items.get(position).getCreationDate() != null) {
            String creationTime = items.get(position).getCreationDate().replace("T", " ");

            try {
                finalTime = sdf.parse(creationTime.trim()).getTime();

                // Shift by the device's current offset, minutes included
                timeZone = tz.getOffset(dNow.getTime());
                finalTime = finalTime + timeZone;

            } catch (ParseException e) {
                finalTime = System.currentTimeMillis();
            }

            return UtilityHelper.convertDate("" + finalTime, "h:mm a");
        } else {
            return "";
        }
    }

    /**
     * Holds each row's views, looked up once when the row is inflated.
     */
    public class viewHolder {
        TextView OrderIdTxt, DateTxt, TimeTxt, orderStatusTxt;
        ImageView image;
    }
}
