/*
 * Shows the signed-in user's orders in a paged list that can be pulled to refresh, and opens
 * OrderDetails when a row is tapped. onCreate asks GlobalConstants.db for the cached page 1 and
 * passes this activity as the DataBaseAble receiver. GetCache_db shows any cached rows and then
 * calls getHistoryData, which fetches page 1 from the server, replaces items and rewrites the
 * cache. The adapter calls loadMore as rows near the end are drawn, and each further page is
 * appended to items' order list. The items field is shared by all these paths, and row clicks read
 * order ids from it by position.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.geox.BaseActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.branches.BranchDetails;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.OrderHistoryItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends BaseActivity implements DataBaseAble, SwipeRefreshLayout.OnRefreshListener {

    private Drawer drawer;
    private ImageView notification;

    private ApiHelper apiHelper;
    private ListView listview;

    /**
     * items holds the orders on screen; newleyItems holds only the last page returned to loadMore
     * before its orders are appended into items.
     */
    private OrderHistoryItems items, newleyItems;

    private OrderHistoryAdapter adapter;

    private TextView emptyText;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Guards loadMore. While true, no further page is requested. It stays true after a page comes
     * back empty, so paging stops until a refresh.
     */
    private boolean relatedLoading;

    /**
     * Number of the last page requested. Page 1 always comes from getHistoryData, so the first
     * loadMore asks for page 2.
     */
    private int currentPage = 1;
    /**
     * Created as a field of the activity, so it posts to the main thread; it is used only for the
     * 7-second progress-bar timeout.
     */
    private Handler handler = new Handler();

    private ProgressBar progressBar;

    /**
     * Gson type for OrderHistoryItems, built in GetCache_db to parse the cached JSON.
     */
    private Type listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any view setup so that crashes during the rest of onCreate also reach
        // CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(OrderHistory.this, BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_order_history);
        apiHelper = new ApiHelper(getApplicationContext());
        // Must run before the next lines, which use progressBar and notification found here.
        initControls();
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        notification.setVisibility(View.GONE);
        materialMenu = new MaterialMenuDrawable(this, Color.GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);

        // Inflate toolbar and initiate inner widgets
        initToolBar(getResources(), R.string.OrderHistory_st, null);

        // The cache key is the page-1 URL; SetCache in getHistoryData writes under the same
        // string, so the two must stay identical or cached rows will never be found.
        GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(OrderHistory.this, OrderDetails.class);
                // Position i indexes items' order list directly, so that list must stay the one
                // the adapter shows. The order id reaches OrderDetails as a string extra named
                // "Id".
                intent.putExtra("Id", items.getUserOrderModel().get(i).getId() + "");
                startActivity(intent);
            }
        });

    }


    /**
     * Fetches page 1 and replaces items with it, then stores the raw response as the cache for the
     * next launch. If the response has no orders, the empty text is shown and the adapter drops
     * the rows it had.
     */
    public void getHistoryData() {
        // Offline, nothing is requested and any rows already shown stay as they are.
        if (Dialogs.isConnectedDialog(this, true)) {

            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            // If no answer arrives within 7 seconds, the runnable hides only the progress bar; the
            // swipe spinner keeps running until a callback stops it. Both callbacks remove the
            // runnable so it cannot fire late.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderHistory("1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<OrderHistoryItems>() {


                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    // Retrofit gives a null body for an unsuccessful response, and then the list
                    // and the cache are left unchanged.
                    if (response.body() != null) {
                        items = response.body();
                        if (items != null) {
                            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                setAdapterList();
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                if (adapter != null)
                                    adapter.restart(new ArrayList<OrderHistoryItems.UserOrderModel>());
                            }
                            // The cache is written even when the page is empty, so the next launch
                            // starts with the empty text.
                            String cache = new Gson().toJson(response.body());
                            GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1", cache, 0, null, apiHelper.App, apiHelper.Cache);


                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    // A failed call only shows a toast; rows from the cache or an earlier load
                    // stay on screen.
                    UtilityHelper.showToast(OrderHistory.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Creates the adapter on first use; later calls hand it items' current list through restart,
     * which refreshes the ListView.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items, items.getUserOrderModel(), this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getUserOrderModel());
        }
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        swipeContainer = findViewById(R.id.swipeContainer);
        //Set an OnRefreshListener to make call recall
        swipeContainer.setOnRefreshListener(this);
    }

    /**
     * Called from the adapter's getView for each of the last two rows, so it can run several times
     * per scroll; relatedLoading keeps only one page request in flight. currentPage is advanced
     * before the call, and onFailure steps it back.
     */
    public void loadMore() {
        if (relatedLoading)
            return;
        relatedLoading = true;
        currentPage++;
        // When offline, no request is made and relatedLoading stays true, so paging waits until
        // onRefresh resets both relatedLoading and currentPage.
        if (Connectivity.isConnected(OrderHistory.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            swipeContainer.setRefreshing(true);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderHistory(currentPage + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        newleyItems = response.body();
                        if (newleyItems != null) {
                            // Orders are appended into items' own list, so earlier pages are kept.
                            // For example, 10 rows from page 1 plus 10 from page 2 gives 20 rows,
                            // and the adapter then asks for page 3 when rows 18 and 19 are drawn.
                            if (newleyItems.getUserOrderModel() != null && newleyItems.getUserOrderModel().size() >= 1) {
                                relatedLoading = false;
                                items.getUserOrderModel().addAll(newleyItems.getUserOrderModel());
                                if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                    setAdapterList();
                                }
                            } else {
                                relatedLoading = true;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // The same page is asked for again on the next scroll.
                    currentPage--;
                    relatedLoading = false;
                }
            });
        }
    }

    /**
     * Pull-to-refresh: reloads page 1 and restarts paging; offline it only stops the spinner.
     */
    @Override
    public void onRefresh() {
        Log.e("onRefresh", "DAta");
        if (Connectivity.isConnected(OrderHistory.this)) {
            Log.e("onRefresh", "Order");
            // Both resets come before the reload, so the next loadMore asks for page 2 again
            // instead of continuing from the old count.
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();
        } else
            swipeContainer.setRefreshing(false);
    }

    @Override
    public void GetCache_db(String key, String value, int type) {
        // Both branches call getHistoryData. Cached rows, when present, are shown first and then
        // replaced when the server answers.
        if (value != null) {
            listType = new TypeToken<OrderHistoryItems>() {
            }.getType();
            // A cached response without orders only shows the empty text; the adapter is left
            // untouched.
            items = GlobalConstants.gson.fromJson(value, listType);
            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                emptyText.setVisibility(View.GONE);
                setAdapterList();
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            getHistoryData();
        } else {
            getHistoryData();
        }

    }

    /**
     * The other DataBaseAble callbacks have no work to do on this screen.
     */
    @Override
    public void SetCache_db(String key, int type) {

    }

    @Override
    public void GetApp_db(String key, String value, int type) {

    }

    @Override
    public void SetApp_db(String key, int type) {

    }

    /**
     * A timeout fallback that hides the progress bar only; it leaves the swipe spinner and the
     * loading flags unchanged.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * When the drawer is set and open, back closes it instead of leaving the screen.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
