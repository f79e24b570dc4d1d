/*
 * Shows the user's loyalty summary: points balance, its cash value, visits, redeemed points and
 * expired points. Once the view exists it requests the data through Retrofit and shows a progress
 * bar, which a Handler hides after 15 seconds if no response arrives. The GetResolver callback
 * cancels that timeout and fills the labels. Tapping the rewards image or the points card opens
 * RewardsListActivity or MyPoints.
 */
package com.torremex.www.geox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.torremex.www.geox.items.UserLoyaltyItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoyaltyFragment extends Fragment {

    //============= Fields ======================================================================
    private GetResolver getResolver = new GetResolver();
    private TextView MyPointsNumber;
    private CardView MyPointsLayout;
    private TextView MyBalanceNumber;
    private TextView RedeemedText;
    private TextView VisitsText;
    private TextView ExpiredText;
    private ProgressBar progressBar;
    private ImageView RewardsImage;
    private Handler handler = new Handler();
    /**
     * Public, and set from the last successful response; it stays 0 until then.
     */
    public int userPoints;
    private UserLoyaltyItems userLoyaltyItems;
    private Intent myIntent;
    /**
     * Host activity captured in onAttach. getData and the click handlers use it as their context,
     * so they rely on attachment having happened.
     */
    private Activity activity;
    //===========================================================================================

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted by getData as a 15-second timeout. On a failed call onFailure leaves the bar
            // to this runnable, since only onResponse cancels it.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loyalty_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the request sent only while the fragment is attached, because
        // getData and the resource lookups need the host activity.
        if (isAdded()) {
            MyPointsNumber = view.findViewById(R.id.MyPointsNumber);
            RedeemedText = view.findViewById(R.id.RedeemedText);
            VisitsText = view.findViewById(R.id.VisitsText);
            ExpiredText = view.findViewById(R.id.ExpiredText);
            progressBar = view.findViewById(R.id.progressBar);
            RewardsImage = view.findViewById(R.id.RewardsImage);
            MyPointsLayout = view.findViewById(R.id.MyPointsLayout);
            MyBalanceNumber = view.findViewById(R.id.MyBalanceNumber);
            // MULTIPLY tints the spinner's indeterminate drawable with the primary dark color.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                    PorterDuff.Mode.MULTIPLY);

            Picasso.get()
                    .load(R.mipmap.my_rewards)
                    .fit()
                    .into(RewardsImage);
            getData();

            RewardsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myIntent = new Intent(activity, RewardsListActivity.class);
                    // REORDER_TO_FRONT brings an existing instance of the target activity to the
                    // top of the task instead of stacking a new one.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(myIntent);
                }
            });

            MyPointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myIntent = new Intent(activity, MyPoints.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(myIntent);
                }
            });
        }
    }

    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is shown and the timeout armed before enqueueing, so even a fast
        // response can cancel it.
        handler.postDelayed(runnable, 15000);
        RetrofitClient.getInstance(activity).getAPIWorker().
                getUserLoyaltyData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).
                enqueue(getResolver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    //Handles the loyalty data response
    private class GetResolver implements Callback<UserLoyaltyItems> {

        @Override
        public void onResponse(@NonNull Call<UserLoyaltyItems> call, @NonNull Response<UserLoyaltyItems> response) {
            // Cancels the timeout first, so the runnable cannot act after the response has been
            // handled.
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                userLoyaltyItems = response.body();
                if (userLoyaltyItems.getIsSucceeded()) {
                    userPoints = userLoyaltyItems.getBalance();
                    String PointsText = activity.getResources().getString(R.string.MyPoints2_st) +
                            "  " + userPoints;
                    // Only the balance needs the conversion data; the other labels are filled
                    // without it.
                    MyPointsNumber.setText(PointsText);
                    VisitsText.setText(String.valueOf(userLoyaltyItems.getNumberOfVisits()));
                    RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                    ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));

                    if (userLoyaltyItems.getRedeemConvertionData() != null) {
                        // Both values are truncated to int, and the float cast forces float
                        // division: 5 cash per 100 points gives 0.05, where int division would
                        // give 0. A zero point count does not throw; the float result is Infinity,
                        // or NaN if the cash amount is also zero.
                        float cashPerPoint = (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit().intValue() /
                                userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints().intValue();

                        // With 250 points at 0.05 each, UtilityHelper.round receives 12.5 with 2
                        // as its precision argument, and the currency display name follows after a
                        // space.
                        String Balance = activity.getResources().getString(R.string.MyBalance_st) +
                                "  " + UtilityHelper.round(( userPoints * cashPerPoint), 2)
                                + " " + userLoyaltyItems.getCurrencyDisplayName();
                        // Without conversion data this label is left as the layout set it.
                        MyBalanceNumber.setText(Balance);
                    }
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<UserLoyaltyItems> call, @NonNull Throwable t) {
        }
    }

}
