/*
 * Shows a merchant's branches in a paged list, first from a cached copy of page one and then from
 * the network. onCreate reads the merchant id, shows a spinner that hides itself after 7 seconds,
 * and asks the cache for page one; GetCache_db shows any cached copy and calls getData either way.
 * GetResolver replaces the list with page one and caches it again. loadMore is called by the
 * adapter near the end of the list and fetches later pages through GetLoadMoreResolver, which
 * appends them. relatedLoading and currentPage together allow one page request at a time and step
 * back when a request fails.
 */
package com.torremex.www.geox.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.geox.R;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Branches extends AppCompatActivity implements DataBaseAble, AdapterView.OnItemClickListener {
    /**
     * Holds the list on screen; its branch list is handed to the adapter, and later pages are
     * appended to that same list, so positions in onItemClick index straight into it.
     */
    private BranchesListItems items;
    private GetResolver getResolver = new GetResolver();
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * Last page number requested; it starts at 1 because getData fetches page one with a literal
     * "1", so the first loadMore asks for page 2.
     */
    private int currentPage = 1;
    private Intent myIntent;
    private Type listType;
    private ListView listview;
    private BranchesListAdapter adapter;
    private BranchesListItems newleyItems;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * True while a load-more request is in flight, or once an empty or list-less page has ended
     * paging; loadMore returns early while it is set.
     */
    private boolean relatedLoading;
    /**
     * Fallback that hides the spinner 7000 ms after a request starts, unless a response removes it
     * first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    //toolbar
    private Toolbar toolbar;
    private ImageView notification;
    private MaterialMenuDrawable materialMenu;
    //variables
    private String merchantId;
    //database
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler applies to every thread in the process that has no handler of its
        // own, not just to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Branches.this, Branches.class, "Branches"));
        setContentView(R.layout.branches);

        //database
        apiHelper = new ApiHelper(this);

        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // Posted before any request, so the spinner still goes away after 7 seconds if nothing
        // answers.
        handler.postDelayed(runnable, 7000);
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        materialMenu = new MaterialMenuDrawable(Branches.this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" change the menu direction; a null or any other language leaves the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.OurBranches_st));
        }

        notification.setVisibility(View.GONE);

        // The merchant id arrives under the "Id" extra and serves both as the brandId in the cache
        // key and as the request argument.
        merchantId = getIntent().getStringExtra("Id");
        //get data
        GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + merchantId + "&pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);
        //on item click
        listview.setOnItemClickListener(this);
    }

    /**
     * Always asks for page 1, whatever currentPage holds; the reply goes to GetResolver, which
     * replaces the whole list instead of appending.
     */
    private void getData() {
        RetrofitClient.getInstance(Branches.this)
                .getAPIWorker()
                .getBranchesByBrandId(merchantId, "1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(getResolver);
    }

    /**
     * Builds the adapter on first use and later hands it the current list; after a load-more that
     * is the same list object, so restart mainly triggers notifyDataSetChanged. items must be
     * non-null here.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new BranchesListAdapter(Branches.this, R.layout.branches_items, items.getBranchModel(), this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getBranchModel());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position matches the index in items because the adapter shares that list; the id
        // goes on as a string under the lowercase "id" key.
        myIntent = new Intent(Branches.this, BranchDetails.class);
        myIntent.putExtra("Title", items.getBranchModel().get(position).getName());
        myIntent.putExtra("id", items.getBranchModel().get(position).getId() + "");
        startActivity(myIntent);
    }

    @Override
    public void GetCache_db(String key, String json, int Err) {
        // A cached page is shown at once and the network is still asked, so fresh data replaces
        // it; with no cached copy the list stays empty until GetResolver answers.
        if (json != null) {
            listType = new TypeToken<BranchesListItems>() {
            }.getType();
            items = GlobalConstants.gson.fromJson(json, listType);
            setAdapterList();
            //get data
            getData();
        } else {
            //get data
            getData();
        }
    }

    @Override
    public void GetApp_db(String key, String res, int Err) {

    }

    @Override
    public void SetCache_db(String key, int Err) {

    }

    @Override
    public void SetApp_db(String key, int Err) {

    }

    /**
     * Handles the page-one request from getData: it removes the 7-second fallback, hides the
     * spinner, and on a non-null body replaces items and writes the body back to the cache. A
     * failure is only logged, so a cached list stays on screen.
     */
    private class GetResolver implements Callback<BranchesListItems> {
        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
            Log.e("onResponse", "onResponse" + response.code());
            Log.e("onResponse", "onResponse" + response.body());
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);

            if (response.body() != null) {
                items = response.body();
                setAdapterList();
                //cache the first page
                String json = new Gson().toJson(response.body());
                // This key must match the one read in onCreate character for character, or the
                // next visit will not find this cached copy.
                GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + merchantId + "&pageNumber=1", json, 0, null, apiHelper.App, apiHelper.Cache);
            }
        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            Log.e("onFailure", "onFailure");
        }
    }

    /**
     * Handles later pages by appending to items. An empty page leaves relatedLoading true, so
     * paging stops for good; a null body is taken as a failure.
     */
    private class GetLoadMoreResolver implements Callback<BranchesListItems> {
        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
            // Removes the 7-second fallback as soon as any reply comes back.
            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                newleyItems = response.body();
                if (newleyItems != null) {
                    if (newleyItems.getBranchModel() != null) {
                        if (newleyItems.getBranchModel().size() < 1) {
                            relatedLoading = true;
                        } else {
                            relatedLoading = false;
                            // Appending keeps the rows already shown at the same positions, so
                            // indexes used in onItemClick stay valid.
                            items.getBranchModel().addAll(newleyItems.getBranchModel());
                            setAdapterList();
                        }
                    } else {
                        relatedLoading = true;
                    }
                    progressBar.setVisibility(View.GONE);
                }
            } else
                onFailure(call, null);
        }

        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // The same page is asked for again on the next scroll.
            currentPage = currentPage - 1;
            relatedLoading = false;
        }
    }

    /**
     * Example: after page one currentPage is 1; this call raises it to 2 and requests page "2"; if
     * GetLoadMoreResolver fails it drops back to 1 and clears relatedLoading, so the next scroll
     * asks for page 2 again.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        // Set before the request so that repeated getView calls near the end return early instead
        // of queuing the same page twice.
        relatedLoading = true;
        // Offline the request is skipped and both go back, so a later scroll asks again.
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            // Starts a fresh 7-second fallback for this request's spinner.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(Branches.this)
                    .getAPIWorker()
                    .getBranchesByBrandId(merchantId, currentPage + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(getLoadMoreResolver);
        } else {
            currentPage = currentPage - 1;
            relatedLoading = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated in this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
