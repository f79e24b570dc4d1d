/*
 * Fills a list of reward rows from reward models, binding title, description, validity date and a
 * Picasso-loaded image, and restyling rows that are redeemed or expired. The item list lives in
 * its own field, which getCount, getItem and getView all read and restart swaps. Drawing a row
 * near the end of the list calls back into the owning rewards activity to load more, so paging is
 * driven by scrolling.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torremex.www.geox.R;
import com.torremex.www.geox.RewardsListActivity;
import com.torremex.www.geox.items.RewardItems.RewardModel;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardModel> {
    private Context context;
    private List<RewardModel> items;
    private RewardsListActivity rewardsListActivity;
    /**
     * The list is given to ArrayAdapter and also kept in items; the activity reference is used
     * only for the loadMore callback at the end of getView.
     */
    public RewardsAdapter(@NonNull Context context, int resource, List<RewardModel> items, RewardsListActivity rewardsListActivity) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.rewardsListActivity = rewardsListActivity;
    }

    /**
     * Points the adapter at a new list and redraws; because getCount, getItem and getView read
     * items, the new list takes effect on the next redraw.
     */
    public void restart(List<RewardModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four views of one inflated row in its tag so recycled rows skip the findViewById
     * lookups.
     */
    public class viewHolder {
        TextView TitleReward;
        TextView RewardDescription;
        ImageView RewardImage;
        TextView Date;

    }

    @Nullable
    @Override
    public RewardModel getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        viewHolder viewHolder;
        // Only freshly inflated rows look up their views; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            viewHolder = new viewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rewards_items, parent, false);
            viewHolder.TitleReward = convertView.findViewById(R.id.TitleReward);
            viewHolder.RewardDescription = convertView.findViewById(R.id.RewardDescription);
            viewHolder.RewardImage = convertView.findViewById(R.id.RewardImage);
            viewHolder.Date = convertView.findViewById(R.id.Date);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (viewHolder) convertView.getTag();

        viewHolder.TitleReward.setText(items.get(position).getTitle());
        viewHolder.RewardDescription.setText(items.get(position).getDescription());
        // The date line is the validUntil_st string, a space, then the expiry date exactly as the
        // model returns it.
        viewHolder.Date.setText(context.getResources().getString(R.string.validUntil_st) + " " + items.get(position).getExpiryDate());
        // With no URL a recycled row's pending load is cancelled and its image set back to the
        // placeholder.
        if (items.get(position).getImageUrl() != null &&!items.get(position).getImageUrl().isEmpty()){
            // resize(0, 600) makes Picasso scale the image to 600 pixels high with the width
            // following the aspect ratio; the placeholder shows until loading finishes.
            Picasso.get().load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0,600)
                    .into(viewHolder.RewardImage);
        } else {
            Picasso.get().cancelRequest(viewHolder.RewardImage);
            viewHolder.RewardImage.setImageResource(R.drawable.long_place_holder);
        }

        // Reset here because redeemed and expired rows hide the date or grey the texts, and this
        // row may be reused; the colours are the layout's.
        viewHolder.Date.setVisibility(View.VISIBLE);
        viewHolder.TitleReward.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.Date.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        // Redeemed is checked first, so a reward that is both taken and expired is shown as
        // redeemed; only this branch hides the date.
        if (items.get(position).getHasTaken()){
            // The title gets the bracketed redeemed label appended, and the same bracketed label
            // is passed again to colorized with colorAccent; the rest of the row then turns grey.
            Spannable spannable = UtilityHelper.colorized(items.get(position).getTitle() + " ("+
                            context.getResources().getString(R.string.Redeemed_st)+")",
                    "("+context.getResources().getString(R.string.Redeemed_st)+")",
                    UiConstants.Colors.colorAccent);
            viewHolder.TitleReward.setText(spannable, TextView.BufferType.SPANNABLE);
            viewHolder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.Date.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.Date.setVisibility(View.GONE);

        }
        else if (items.get(position).getIsExpired()){
            // Expired rows keep the date visible but grey it, and the bracketed expired label is
            // passed to colorized with colorPrimary.
            Spannable spannable = UtilityHelper.colorized(items.get(position).getTitle() + " ("+
                            context.getResources().getString(R.string.Expired_st)+")",
                    "("+context.getResources().getString(R.string.Expired_st)+")",
                    UiConstants.Colors.colorPrimary);
            viewHolder.TitleReward.setText(spannable, TextView.BufferType.SPANNABLE);
            viewHolder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.Date.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // request the next page when nearing the end of the list
        if (position + 2 >= getCount()){
            rewardsListActivity.loadMore();

        }
        return convertView;
    }
}
