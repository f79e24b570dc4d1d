/*
 * Shows redeemable rewards with a title, description, point cost and image. Each row's redeem
 * button is styled by whether the user's points cover the cost. The points total is fixed when the
 * adapter is built and compared against each reward's cost in getView. Taps on the button and on
 * the image go, with the row's position, to a listener set through setListener, so the caller
 * decides what redeeming or opening the image does.
 */
package com.torremex.www.geox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.RedemptionRewardsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedemptionRewardAdapter extends ArrayAdapter<RedemptionRewardsModel.Datum> {

    private Context context;
    private List<RedemptionRewardsModel.Datum> items;
    /**
     * Captured once in the constructor; restart changes the rewards but not this total.
     */
    private int CurrentPoints;

    public RedemptionRewardAdapter(@NonNull Context context, int resource, List<RedemptionRewardsModel.Datum> items, int currentPoints) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        CurrentPoints = currentPoints;

    }

    public void restart(List<RedemptionRewardsModel.Datum> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RedemptionRewardsModel.Datum getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives row taps; it is null until setListener is called.
     */
    private OnCustomListClicked listener;
    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get the list position; OnClickImage also receives the tapped view.
     */
    public interface OnCustomListClicked {
        void OnClickRedeem(int position);
        void OnClickImage(View view, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RedemptionRewardAdapter.viewHolder holder;
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reward_wallet_items, parent, false);
            holder = new RedemptionRewardAdapter.viewHolder();

            holder.TitleReward = row.findViewById(R.id.TitleReward);
            holder.RewardDescription = row.findViewById(R.id.RewardDescription);
            holder.RewardImage = row.findViewById(R.id.RewardImage);
            holder.PointsNumber = row.findViewById(R.id.PointsNumber);
            holder.rewardRedeemButton = row.findViewById(R.id.rewardRedeemButton);

            row.setTag(holder);

        } else {
            holder = (RedemptionRewardAdapter.viewHolder) row.getTag();
        }

        holder.TitleReward.setText(items.get(position).getTitle());
        holder.RewardDescription.setText(items.get(position).getDescription());
        // For a reward costing 200 points, the text reads "200 " followed by the points label.
        holder.PointsNumber.setText(items.get(position).getNumberOfPoints()+" "+context.getResources().getString(R.string.Points2_st));

        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            // The placeholder shows while loading. resize(0, 600) scales to a height of 600 pixels
            // and keeps the width in proportion because it is 0.
            Picasso.get().load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(holder.RewardImage);
        }

        // A cost equal to the current points counts as affordable: with 300 points, a 300-point
        // reward gets the normal button and a 301-point one the gray one.
        if (items.get(position).getNumberOfPoints() > CurrentPoints) {
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_gray);
        } else {
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_button);
        }


        // The listeners are replaced on every bind, so a reused row reports its current position
        // rather than the one it was first built for.
        holder.rewardRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnClickRedeem(position);
            }
        });

        holder.RewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClickImage(v, position);
            }
        });


        return row;
    }



    public class viewHolder {
        TextView TitleReward, RewardDescription, PointsNumber;
        ImageView RewardImage;
        Button rewardRedeemButton;

    }

}
