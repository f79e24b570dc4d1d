/*
 * Lists notifications with subject, message and creation time, styling unread ones in bold black
 * and read ones in normal gray. getView reuses a row through its tagged holder, fills and styles
 * it, and turns links in the message into clickable spans. When a row near the end is bound, it
 * asks the owning Notifications screen for more items. The overrides read the adapter's own list,
 * which restart replaces before a redraw.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.geox.Notifications;
import com.torremex.www.geox.R;
import com.torremex.www.geox.items.NotificationItems;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {

    private Context context;
    private List<NotificationItems.NotificationList> items;
    /**
     * Only loadMore is called on it, from getView.
     */
    private Notifications notification;

    public NotificationAdapter(@NonNull Context context, int resource, List<NotificationItems.NotificationList> items, Notifications notification) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.notification = notification;
    }


    public void restart(List<NotificationItems.NotificationList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationItems.NotificationList getItem(int position) {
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

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.notification_item, null);
            holder = new viewHolder();

            holder.title = row.findViewById(R.id.title);
            holder.msgBody = row.findViewById(R.id.body);
            holder.time = row.findViewById(R.id.time);


            row.setTag(holder);

        } else {
            holder = (viewHolder) row.getTag();
        }

        holder.title.setText(items.get(position).getSubject());
        holder.msgBody.setText(items.get(position).getMessage());
        // Linkify scans the message text on each bind for web URLs, email addresses, phone numbers
        // and map addresses and turns the matches into link spans.
        Linkify.addLinks(holder.msgBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        holder.msgBody.setLinksClickable(true);
        // LinkMovementMethod makes those spans respond to taps; without it the links would show
        // but not open.
        holder.msgBody.setMovementMethod(LinkMovementMethod.getInstance());
        holder.time.setText(items.get(position).getCreationDate());



        // Both branches set color and typeface on all three views, so a recycled row that was
        // drawn as unread doesn't stay bold when it shows a read entry.
        if (items.get(position).getIsReaded()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.gray));
            holder.msgBody.setTextColor(context.getResources().getColor(R.color.gray));
            holder.time.setTextColor(context.getResources().getColor(R.color.gray));
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.msgBody.setTypeface(null, Typeface.NORMAL);
            holder.time.setTypeface(null, Typeface.NORMAL);


        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.msgBody.setTextColor(context.getResources().getColor(R.color.black));
            holder.time.setTextColor(context.getResources().getColor(R.color.black));
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.msgBody.setTypeface(null, Typeface.BOLD);
            holder.time.setTypeface(null, Typeface.BOLD);

        }

        // Triggers for the final two positions: with 10 notifications, binding position 8 or 9
        // calls loadMore, once per such bind.
        if (position+2 >= getCount()) {
            notification.loadMore();
        }


        return row;
    }


    public class viewHolder {
        TextView title, msgBody, time;

    }

}
