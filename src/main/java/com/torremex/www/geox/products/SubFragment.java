/*
 * Shows one category's sub-categories as a list or a grid, loaded page by page from the server.
 * The host builds it through newInstance, and onCreate reads those arguments back; onAttach keeps
 * the activity that later view setup and every request use. onCreateView binds the views and calls
 * getData for page one, which either fills the adapter or shows a shared status layout: an empty
 * state, or a no-network state with a retry button. The public loadMore fetches later pages and
 * appends them to the same model list, using the relatedLoading flag and the currentPage counter.
 * Tapping a row opens PagerActivity.
 */
package com.torremex.www.geox.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.R;
import com.torremex.www.geox.items.CategoriesItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.GlobalConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the category id, which is sent as the category of each request and passed to
     * PagerActivity as its "id" extra.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * id is the category id from the arguments. currentPage is the last page requested: getData
     * always asks for page "1", and loadMore raises it before each later request, so the first
     * loadMore asks for page 2.
     */
    private int id, currentPage = 1;
    /**
     * Set at creation; it picks which of the two views is shown, receives clicks and gets the
     * adapter, and which row layout the adapter uses.
     */
    private boolean isGrid;
    private String selectedBrandId, selectedBrandName;
    /**
     * items holds the page-one result and is the list the adapter shows; newleyItems holds only
     * the latest extra page, whose rows are appended to items.
     */
    private CategoriesItems items, newleyItems;
    private Activity activity;
    private SubCategoriesAdapter adapter;
    private ListView listviewSub;
    private GridView gridviewSub;
    private ProgressBar progressBar;
    /**
     * True while a later page is in flight. It is also left true after a page comes back with no
     * rows, so from then on loadMore returns at once.
     */
    private boolean relatedLoading;
    private View NetworkLayout;
    private ImageView NetworkImage;
    private RelativeLayout circle;
    private TextView stateText, stateDescText;
    private Button sendButton;
    /**
     * Runs runnable on the main thread; loadMore schedules it 7000 ms ahead and both request
     * callbacks cancel it.
     */
    private Handler handler = new Handler();
    // Hides the progress bar if a page load takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Puts the category id, layout choice and brand into the arguments Bundle rather than into
     * fields, so onCreate can read them back when the framework recreates the fragment.
     */
    public static SubFragment newInstance(int id, String selectedBrandName, String selectedBrandId, boolean isGrid) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id);
        args.putBoolean("isGrid", isGrid);
        args.putString("selectedBrandName", selectedBrandName);
        args.putString("selectedBrandId", selectedBrandId);
        SubFragment fragment = new SubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; each value below is read from that Bundle.
        id = getArguments().getInt(ARG_PAGE);
        isGrid = getArguments().getBoolean("isGrid");
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getString("selectedBrandId");
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_page, container, false);
        // activity comes from onAttach, which runs before onCreateView; the color filter and
        // connectivity check below depend on it.
        if (isAdded()) {
            listviewSub = view.findViewById(R.id.listviewSub);
            gridviewSub = view.findViewById(R.id.gridviewSub);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);
            // When offline, no request is made and the no-network layout appears at once; its
            // retry button calls getData later.
            if (!Connectivity.isConnected(activity)) {
                setUpNetworkLayout();
            } else {
                getData();
            }
            // Only the visible view gets the click listener, and setAdapterList attaches the
            // adapter to the same view, chosen by the same flag.
            if (isGrid) {
                gridviewSub.setVisibility(View.VISIBLE);
                gridviewSub.setOnItemClickListener(this);
                listviewSub.setVisibility(View.GONE);
            } else {
                listviewSub.setVisibility(View.VISIBLE);
                listviewSub.setOnItemClickListener(this);
                gridviewSub.setVisibility(View.GONE);
            }

        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any category opens the pager on its own tab: products when it has no sub-categories.
        Intent intent = new Intent(activity, PagerActivity.class);
        // position indexes items' model list, which loadMore grows in place, so appended rows can
        // be tapped as well.
        intent.putExtra("Title", items.getCategoryModel().get(position).getName());
        // this.id is the fragment's category id, not the id parameter of this method, which
        // shadows it.
        intent.putExtra("id", this.id + "");
        intent.putExtra("position", position);
        intent.putExtra("selectedBrandName", "Geox");
        intent.putExtra("selectedBrandId", "1");
        startActivity(intent);
    }

    /**
     * Loads page "1" and either fills the adapter or shows the empty-state layout. A failed
     * request or a null body hides the progress bar and shows the network layout with its retry
     * button.
     */
    private void getData() {
        // Shown before the connectivity check; every branch below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        if (Connectivity.isConnected(activity)) {
            RetrofitClient.getInstance(activity).getAPIWorker().
                    getSubCategories(id + "", "1",
                            GlobalConstants.AccessToken,
                            GlobalConstants.UserLanguageValue).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            progressBar.setVisibility(View.GONE);
                            // A null body, which Retrofit returns for a non-success status, is
                            // treated like a failure. A body whose list is null or empty shows the
                            // empty state instead.
                            if (response.body() != null) {
                                items = response.body();
                                if (items != null) {
                                    if (items.getCategoryModel() != null
                                            && items.getCategoryModel().size() >= 1) {
                                        // On a retry the adapter may already exist, so
                                        // setAdapterList refreshes it with the new list instead of
                                        // building a second one.
                                        setAdapterList();
                                    } else {
                                        setUpEmptyItemsLayout();
                                    }
                                }
                            } else {
                                setUpNetworkLayout();
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            setUpNetworkLayout();
                        }
                    });
        } else {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Reuses the network layout's views with the no-items image and texts, then reveals them in
     * stages: circle at 250 ms, image at 500 ms, and both texts at 750 ms. The retry button is not
     * revealed here.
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
    }

    /**
     * Uses the same staged reveal as the empty state, plus the retry button fading in at 1000 ms.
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
        // Retry hides the layout and sets each part back to INVISIBLE, so the next setUp call can
        // fade them in again. It then reruns getData for page one. Each call replaces the previous
        // click listener.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getData();
            }
        });
    }

    /**
     * Builds the adapter only once, on items' model list, using the grid or list row layout; later
     * calls pass that list to restart instead. loadMore appends to the same list before calling
     * here.
     */
    private void setAdapterList() {
        if (adapter == null) {
            if (isGrid) {
                adapter = new SubCategoriesAdapter(activity, R.layout.sub_categories_items_grid,
                        items.getCategoryModel(), this, selectedBrandName, selectedBrandId, isGrid);
                gridviewSub.setAdapter(adapter);
            } else {
                adapter = new SubCategoriesAdapter(activity, R.layout.sub_categories_items,
                        items.getCategoryModel(), this, selectedBrandName, selectedBrandId, isGrid);
                listviewSub.setAdapter(adapter);
            }

        } else {
            adapter.restart(items.getCategoryModel());
        }
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        // Keep a reference to the host activity
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Fetches the next page and appends it. Calls made while one is in flight return at once. For
     * example, after page one the first call asks for page 2; if it fails, currentPage drops back
     * to 1, and the next call asks for page 2 again.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        // The page number advances before the request. If the device is offline, or the call fails
        // or comes back with no body, it and the flag go back, so the next call asks for the same
        // page again.
        currentPage += 1;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // If no response arrives within 7000 ms, runnable hides the progress bar. The request
            // is not cancelled, so a late response can still append its rows.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(activity).getAPIWorker().
                    getSubCategories(id + "",
                            currentPage + "",
                            GlobalConstants.AccessToken,
                            GlobalConstants.UserLanguageValue).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            handler.removeCallbacks(runnable);
                            if (response.body() != null) {
                                newleyItems = response.body();
                                if (newleyItems != null) {
                                    if (newleyItems.getCategoryModel() != null
                                            && newleyItems.getCategoryModel().size() >= 1) {
                                        // A page with rows clears the flag, so the
                                        // next scroll may ask for another page.
                                        relatedLoading = false;
                                        // Appends in place to the list the adapter holds, and
                                        // setAdapterList then hands that list to restart.
                                        items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                        setAdapterList();
                                    } else {
                                        // An empty page keeps the flag set, so loadMore stops
                                        // asking for further pages, and currentPage stays on the
                                        // empty page.
                                        relatedLoading = true;
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                // A null body reuses onFailure with no Throwable, which steps the
                                // page back and clears the flag.
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            relatedLoading = false;
                            currentPage -= 1;
                        }
                    });
        } else {
            // Offline: no request is made. Both the flag and the page step back, so the same page
            // is requested next time.
            relatedLoading = false;
            currentPage -= 1;
        }
    }
}
