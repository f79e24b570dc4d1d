/*
 * Shows a grid of products, fetched page by page with Retrofit, for one category or, when the
 * most-popular flag is set, for the chosen brand. newInstance packs the arguments and onCreate
 * reads them back. onCreateView binds the views and calls getItemsList, whose reply goes to
 * GetApiResolver; that either fills the grid through setAdapterList or shows the empty or offline
 * layout. loadMore fetches later pages through GetLoadMoreResolver and appends them to the same
 * items list, and both share currentPage and relatedLoading. The activity field set in onAttach
 * supplies the context for every request and resource lookup.
 */
package com.torremex.www.geox.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.torremex.www.geox.R;
import com.torremex.www.geox.addToBasket.AddToBasketPager;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.ordering.ProductsAdapter;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.GlobalConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Store instance variables
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Category id from ARG_PAGE; it is sent as the id parameter only when the most-popular flag is
     * false.
     */
    private int id;
    private GetApiResolver getAPIResolver = new GetApiResolver();
    /**
     * Last page asked for; it starts at 1 because getItemsList always asks for page "1", and
     * loadMore moves it forward or back.
     */
    private int currentPage = 1;
    /**
     * Every product loaded so far: the first-page reply replaces it, each later page is appended
     * to it, and onItemClick sends all of it as JSON.
     */
    private ProductsItems items;
    private GridView listView;
    private ProgressBar progressBar;
    private Button sendButton;
    private ProductsAdapter adapter;
    /**
     * While true, loadMore returns at once without sending a request.
     */
    private boolean relatedLoading;
    /**
     * The handler and runnable hide the spinner 7 seconds after a load-more request goes out,
     * unless the reply arrives first and removes the callback; the null check covers a spinner
     * that was never bound.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Body of the latest load-more reply, used only to append to items.
     */
    private ProductsItems newleyItems;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * Set in onAttach, which runs before onCreateView, so it is available when the views are
     * bound.
     */
    private Activity activity;
    private View NetworkLayout;
    private ImageView NetworkImage;
    private TextView stateText;
    private TextView stateDescText;
    private RelativeLayout circle;
    /**
     * Picks the endpoint: most-popular items for selectedBrandId, or category items for id.
     */
    private boolean IsMostPopular;
    private String CategoryName, selectedBrandName, selectedBrandId;

    // newInstance constructor for creating fragment with arguments
    public static ProductsFragment newInstance(int categoryId, String CategoryName, boolean IsMostPopular, String selectedBrandName, String selectedBrandId) {
        // The keys written here must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, categoryId);
        args.putString("CategoryName",CategoryName);
        args.putString("selectedBrandName",selectedBrandName);
        args.putString("selectedBrandId",selectedBrandId);
        args.putBoolean("IsMostPopular",IsMostPopular);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was built through newInstance.
        id = getArguments().getInt(ARG_PAGE);
        CategoryName = getArguments().getString("CategoryName");
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getString("selectedBrandId");
        IsMostPopular = getArguments().getBoolean("IsMostPopular");
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_fragment, container, false);
        if (isAdded()) {
            listView = view.findViewById(R.id.listView);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner with the primary dark colour.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);
            // The first page is requested as soon as the views are bound.
            getItemsList();
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    private void getItemsList() {
        Log.e("IsMostPopular",IsMostPopular +" ");
        // Offline: no request is sent and the network layout shows instead; its button calls this
        // method again.
        if (!Connectivity.isConnected(activity))
            setUpNetworkLayout();
        else {
            progressBar.setVisibility(View.VISIBLE);
            // Both endpoints ask for page "1" no matter what currentPage holds; the reply replaces
            // items completely.
            if (IsMostPopular)
                RetrofitClient.getInstance(activity).getAPIWorker().getGetMostPopularItems(selectedBrandId + "", "1", GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue)
                        .enqueue(getAPIResolver);
            else
                RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id + "", "1", GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue)
                        .enqueue(getAPIResolver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The target activity gets the whole list as JSON plus the tapped position; the + "" turns
        // a null brand into the text "null".
        Intent go = new Intent(activity, AddToBasketPager.class);
        go.putExtra("itemsObject", new Gson().toJson(items));
        go.putExtra("position", position);
        go.putExtra("CategoryName", CategoryName);
        go.putExtra("selectedBrandName", selectedBrandName + "");
        go.putExtra("selectedBrandId", selectedBrandId + "");
        startActivity(go);
    }

    /**
     * Empty-result layout: it reuses the network layout's views with other texts and fades them in
     * at 250, 750 and 1000 ms, without the retry button.
     */
    private void setUpEmptyItemsLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_item);
        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 750);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 1000);


        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 1000);

    }

    /**
     * Offline or error layout: it fades the views in at 250, 500, 750 and 1000 ms, with the retry
     * button last, and sets that button's click listener again on each call.
     */
    private void setUpNetworkLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_internet);
        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);


        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides every view again, so the staggered fades replay if the layout has to be
                // shown once more.
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getItemsList();
            }
        });
    }

    /**
     * Handles the first-page reply from getItemsList.
     */
    private class GetApiResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            // The spinner is hidden before the body is checked; a reply with no body shows the
            // network layout with its retry button.
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                items = response.body();
                // A null list and an empty list both lead to the empty-items layout.
                if (items.getProductItems() != null && items.getProductItems().size() > 0)
                    setAdapterList();
                else
                    setUpEmptyItemsLayout();
            } else
                setUpNetworkLayout();
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            // A failed first request shows the network layout, whose button asks again.
            Log.e("onFailure", t.getMessage() + " ");
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Handles the replies to loadMore requests.
     */
    private class GetLoadMoreResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            // The reply came in, so the 7-second spinner timeout is no longer needed.
            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                newleyItems = response.body();
                if (newleyItems != null) {
                    // Example: if page 3 comes back with no products, relatedLoading stays true
                    // and currentPage stays 3, so every later loadMore returns at once.
                    if (newleyItems.getProductItems() != null && newleyItems.getProductItems().size() >= 1) {
                        relatedLoading = false;
                        // Appending to the list inside items means the adapter and the JSON built
                        // in onItemClick both see every page loaded so far.
                        items.getProductItems().addAll(newleyItems.getProductItems());
                        if (items.getProductItems() != null && items.getProductItems().size() >0)
                            setAdapterList();
                    }
                    else
                        relatedLoading = true;
                    progressBar.setVisibility(View.GONE);
                }
            } else
                onFailure(call, null);
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // The same page is asked for again on the next call.
            relatedLoading = false;
            currentPage = currentPage - 1;
        }
    }

    /**
     * Builds the adapter once, with this fragment and the brand values, and then hands later lists
     * to it through restart.
     */
    private void setAdapterList() {
        // With no attached activity, nothing is shown.
        if (activity != null) {
            if (adapter == null) {
                adapter = new ProductsAdapter(activity, R.string.app_name, items.getProductItems(), this, selectedBrandName, selectedBrandId);
                listView.setAdapter(adapter);
            } else {
                adapter.restart(items.getProductItems());
            }
        }
    }


    public void loadMore() {
        if (relatedLoading)
            return;
        // Set before the request goes out so repeated calls during scrolling send at most one
        // request; an empty page leaves it set, so it stops further paging.
        relatedLoading = true;
        // Page 1 is always fetched by getItemsList, so the first loadMore asks for page 2. When
        // offline, or when the request fails or comes back with no body, the counter and the flag
        // go back, so the next call asks for the same page.
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // Starts the spinner timeout that the resolver cancels when a reply arrives.
            handler.postDelayed(runnable, 7000);
            if (IsMostPopular)
                RetrofitClient.getInstance(activity).getAPIWorker().getGetMostPopularItems(selectedBrandId + "", currentPage + "", GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue)
                        .enqueue(getLoadMoreResolver);
            else
                RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id + "", currentPage + "", GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue)
                        .enqueue(getLoadMoreResolver);
        } else {
            currentPage = currentPage - 1;
            relatedLoading = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is stored only when the context is an Activity.
        if (context instanceof Activity)
            activity = (Activity) context;
    }
}
