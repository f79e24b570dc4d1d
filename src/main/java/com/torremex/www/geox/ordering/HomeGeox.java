/*
 * Shows two category tiles on the home screen, each an image and a title filled from one
 * brand-categories request. onAttach keeps the host Activity. onViewCreated starts the request and
 * binds the views, and the response callback stores the body in items and fills the tiles from its
 * first two entries. Tapping the first tile opens ItemsListActivity and tapping the second opens
 * SubCatigory; each gets its entry's name and id plus fixed brand extras.
 */
package com.torremex.www.geox.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torremex.www.geox.R;
import com.torremex.www.geox.items.CategoriesItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeGeox extends Fragment {
    private TextView offersTitle, categoryTitle;
    private ImageView offersImage, categoryImage;
    private Activity activity;
    /**
     * Holds the response body once it has at least two categories; both click handlers read
     * entries 0 and 1 from it.
     */
    private CategoriesItems items;
    private Intent myIntent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup if the fragment is no longer attached, since the request and the tile
        // intents use the activity set in onAttach.
        if (isAdded()) {
            // The request starts before the views are looked up. This works because Retrofit's
            // enqueue delivers onResponse later on the main thread, after onViewCreated has
            // returned and the fields below are set.
            getCategory();
            offersImage = view.findViewById(R.id.offersImage);
            categoryImage = view.findViewById(R.id.categoryImage);

            offersTitle = view.findViewById(R.id.offersTitle);
            categoryTitle = view.findViewById(R.id.categoryTitle);
            offersImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // items is set only once a response with at least two categories arrives, so
                    // taps made before that do nothing.
                    if (items != null) {
                        // Entry 0 feeds this tile; its numeric id is sent as a string, which
                        // ItemsListActivity turns back into an int with Integer.parseInt.
                        myIntent = new Intent(activity, ItemsListActivity.class);
                        myIntent.putExtra("Title", items.getCategoryModel().get(0).getName());
                        myIntent.putExtra("id", items.getCategoryModel().get(0).getId() + "");
                        myIntent.putExtra("selectedBrandName", "Geox");
                        myIntent.putExtra("selectedBrandId", "1");
                        activity.startActivity(myIntent);
                    }
                }
            });
            categoryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items != null) {
                        myIntent = new Intent(activity, SubCatigory.class);
                        myIntent.putExtra("Title", items.getCategoryModel().get(1).getName());
                        myIntent.putExtra("id", items.getCategoryModel().get(1).getId() + "");
                        myIntent.putExtra("selectedBrandId", "1");
                        myIntent.putExtra("selectedBrandName", "Geox");
                        activity.startActivity(myIntent);
                    }
                }
            });

        }
    }

    private void getCategory() {
        // Sends the fixed arguments "1" and "1" with the access token and language held in
        // GlobalConstants; enqueue returns at once and the call runs in the background.
        RetrofitClient.getInstance(activity).getAPIWorker().
                getBrandCategories("1", "1", GlobalConstants.AccessToken,
                        GlobalConstants.UserLanguageValue).enqueue(new Callback<CategoriesItems>() {
            @Override
            public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                if (response.body() != null) {
                    // Both tiles need two entries; with fewer, items stays unset, so the tiles do
                    // nothing and the images and titles keep their layout defaults.
                    if (response.body().getCategoryModel() != null && response.body().getCategoryModel().size() >= 2) {
                        items = response.body();
                        // Each image loads only for a non-null, non-empty URL; Picasso shows
                        // place_holder until the download finishes.
                        if (items.getCategoryModel().get(0).getBackgroundImageUrl() != null && !items.getCategoryModel().get(0).getBackgroundImageUrl().isEmpty())
                            Picasso.get().load(items.getCategoryModel().get(0).getBackgroundImageUrl()).
                                    placeholder(R.drawable.place_holder).into(offersImage);
                        if (items.getCategoryModel().get(1).getBackgroundImageUrl() != null && !items.getCategoryModel().get(1).getBackgroundImageUrl().isEmpty())
                            Picasso.get().load(items.getCategoryModel().get(1).getBackgroundImageUrl()).
                                    placeholder(R.drawable.place_holder).into(categoryImage);
                        offersTitle.setText(items.getCategoryModel().get(0).getName());
                        categoryTitle.setText(items.getCategoryModel().get(1).getName());
                    }

                }
            }

            // On failure nothing changes: items stays null, so taps on either tile do nothing.
            @Override
            public void onFailure(Call<CategoriesItems> call, Throwable t) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Only an Activity context is stored. onAttach runs before onViewCreated, so
            // getCategory and both click handlers see this field set.
            activity = (Activity) context;
        }
    }
}
