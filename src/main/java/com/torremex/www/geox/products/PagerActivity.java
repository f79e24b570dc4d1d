/*
 * Shows the sub-categories of one category as swipeable tabs, with a cart footer. onCreate asks
 * the sub-category endpoint for page 1. If that page already holds the total the server reports,
 * the pager adapter is built at once. Otherwise loadMore fetches the following pages one after
 * another, appending them to items until the count reaches the total or a page comes back empty,
 * and only then builds the adapter and opens the tab at the launch position. Both requests share
 * the loading dialog and a 15-second timeout runnable posted on the handler. onResume reads the
 * stored basket to refresh the badge and the footer.
 */
package com.torremex.www.geox.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.geox.BaseBlackActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.Basket;
import com.torremex.www.geox.items.CategoriesItems;
import com.torremex.www.geox.ordering.CheckOutOrder;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.BadgeView;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagerActivity extends BaseBlackActivity {

    /**
     * Together with runnable, this forms the request timeout: each fetch posts the runnable with a
     * delay, and each response or failure removes it.
     */
    private Handler handler;

    private String Title, id;
    private boolean relatedLoading;
    private ImageView notification, basket;
    private Runnable runnable;

    private RtlViewPager viewPager;
    private SmartTabLayout tabLayout;
    private RelativeLayout viewCartButton;

    private MaterialDialog loading;
    private ApiHelper apiHelper;
    private TextView priceFooter, quantityFooter;
    /**
     * clickedPosition is the tab to open once the adapter exists. numberBadge is the count of
     * basket items last read.
     */
    private int clickedPosition, numberBadge = 0, currentPage;
    private BadgeView badgeView;
    /**
     * items accumulates the categories from every page fetched so far, and newleyItems holds only
     * the latest page.
     */
    private CategoriesItems items, newleyItems;
    private String selectedBrandName, selectedBrandId;

    {
        // The instance initializer runs during construction, so the Handler is bound to the Looper
        // of the constructing thread.
        handler = new Handler();

        runnable = new Runnable() {
            public void run() {
                // The timeout only dismisses the dialog and shows a toast. The request keeps
                // running, so a late response is still handled normally.
                if (loading != null) {
                    loading.dismiss();
                    UtilityHelper.showToast(PagerActivity.this, "Something went wrong please try again later");
                }
            }
        };

        // Page 1 is the first request, and loadMore increments the page before fetching, so its
        // first call asks for page 2.
        currentPage = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiHelper = new ApiHelper(getApplicationContext());
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();

        // When the check fails, nothing is requested and the pager never gets an adapter.
        if (Dialogs.isConnectedDialog(PagerActivity.this, true)) {
            loading = Dialogs.initLoadingDialog(PagerActivity.this);
            loading.show();
            handler.postDelayed(runnable, 15000);

            Call<CategoriesItems> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                    .getSubCategories(id, "1", GlobalConstants.AccessToken,
                            GlobalConstants.UserLanguageValue);
            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, final Response<CategoriesItems> response) {
                    // The timeout is removed first so its toast cannot appear after a response has
                    // arrived.
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();

                    // Retrofit gives a null body for an unsuccessful HTTP response, and in that
                    // case the pager stays empty with no message.
                    if (response.body() != null) {
                        items = response.body();
                        // For example, if the total is 25 and page 1 holds 10, then 10 < 25 and
                        // more pages are loaded. If page 1 holds all 25, the tabs are built now.
                        if (items.getCategoryModel().size() >= items.getTotalNumberofResult()) {
                            // Setup the adapter
                            viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                            tabLayout.setViewPager(viewPager);
                            viewPager.setCurrentItem(clickedPosition);
                        } else {
                            loadMore();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(PagerActivity.this, "Something went wrong please try again later");
                    // Any transport failure on the first page closes the screen.
                    finish();
                }
            });
        }

        // The listener is attached even when no request was made, so it must cope with an adapter
        // that is absent.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // If the lookup throws, for example because items is still null or the index
                    // is out of range, the title falls back to the app name.
                    getSupportActionBar().setTitle(items.getCategoryModel().get(i).getName() + "");
                } catch (Exception e) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(),
                PagerActivity.class, "ItemsListActivity"));
        setContentView(R.layout.activity_pager);
        initControls();
        // The menu drawable is built here, with RTL chosen from the user language. The else pairs
        // with the inner if, so a null language skips both branches, and any other language keeps
        // the drawable's default.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary,
                MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null)
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources(), 0, Title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both toolbar icons are hidden, so checkout is reached through the footer button, which
        // setBasketNumber shows only when the basket holds items.
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PagerActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });

        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PagerActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);

        viewCartButton = findViewById(R.id.viewCartButton);
        priceFooter = findViewById(R.id.priceFooter);
        quantityFooter = findViewById(R.id.quantityFooter);
    }

    private void getIntentData() {

        Intent intent = getIntent();
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getString("id");
        Log.e("id", id);

        // getInt returns 0 when "position" is absent, so the first tab opens by default.
        clickedPosition = intent.getExtras().getInt("position");
        selectedBrandName = intent.getExtras().getString("selectedBrandName");
        selectedBrandId = intent.getExtras().getString("selectedBrandId");
    }

    /**
     * The footer is hidden up front, and the database callback shows it again only when the stored
     * basket has at least one item.
     */
    private void setBasketNumber() {
        if (viewCartButton != null)
            viewCartButton.setVisibility(View.GONE);

        // Result arrives via callback; only GetApp_db matters here, and status == 0 is treated as
        // success.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int status) {
                if (value != null) {
                    if (status == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            JSONArray jsonArray = jsonObject.getJSONArray("BasketItems");
                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    // Any earlier badge is hidden before a fresh BadgeView is
                                    // attached to the basket icon with the new count.
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        viewCartButton.setVisibility(View.GONE);
                                    }

                                    numberBadge = jsonArray.length();
                                    if (numberBadge > 0) {
                                        badgeView = new BadgeView(PagerActivity.this, basket);
                                        badgeView.setText("" + numberBadge);
                                        quantityFooter.setText("" + numberBadge);
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);

                                        // The stored JSON is parsed again with Gson into a Basket
                                        // so that prices can be summed. Each ItemTotalPrice must
                                        // parse as a double.
                                        Type type = new TypeToken<Basket>() {
                                        }.getType();
                                        Basket storedBasket = GlobalConstants.gson.fromJson("" + value, type);
                                        double price = 0;
                                        if (storedBasket.getBasketItems() != null && storedBasket.getBasketItems().size() > 0) {
                                            for (int p = 0; p < storedBasket.getBasketItems().size(); p++)
                                                price = price + Double.parseDouble(storedBasket.getBasketItems().get(p).getItemTotalPrice());

                                            // For example, totals of "10.5" and "4.25" sum to
                                            // 14.75, which rounds to 14.75 and is shown after the
                                            // first item's unit as "<unit> 14.75".
                                            double total = UtilityHelper.round(price, 2);
                                            priceFooter.setText(storedBasket.getBasketItems().get(0).getItemPriceUnit() + " " + total);
                                        }

                                        viewCartButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        viewCartButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // A null value means no basket is stored, so any badge is removed.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        viewCartButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int status) {

            }

            @Override
            public void SetApp_db(String key, int status) {

            }

            @Override
            public void SetCache_db(String key, int status) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basket is re-read on every resume, so a return from the checkout screen shows the
        // current count and total.
        setBasketNumber();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * relatedLoading guards against overlapping fetches; it clears only after a non-empty page, so
     * an empty page stops all further loading and shows the tabs held so far.
     */
    public void loadMore() {
        if (relatedLoading)
            return;
        // The page counter advances even when offline. In that case nothing is fetched and
        // relatedLoading stays set, so every later call returns at once.
        relatedLoading = true;
        currentPage = currentPage + 1;

        if (Connectivity.isConnected(this)) {

            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            // This is the same 15-second timeout as the first request, and it replaces the dialog
            // reference held in loading.
            handler.postDelayed(runnable, 15000);
            // Later pages come from the same sub-category endpoint and id as page 1.
            Call<CategoriesItems> call = RetrofitClient.getInstance(this).getAPIWorker().getSubCategories(
                    id, currentPage + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, final Response<CategoriesItems> response) {
                    handler.removeCallbacks(runnable);

                    if (loading != null)
                        loading.dismiss();

                    if (response.body() != null) {
                        newleyItems = response.body();
                        // For example, with a total of 25 and pages of 10, the counts after each
                        // page are 20 and then 30. The second page still leaves 20 < 25, so
                        // another call is made. The third reaches 30 >= 25, so the tabs are built.
                        if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                            // The guard must clear before the recursive loadMore below, or that
                            // call would return immediately.
                            relatedLoading = false;
                            items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                            if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {

                                if (items.getCategoryModel().size() < items.getTotalNumberofResult())
                                    loadMore();
                                else {
                                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                                    tabLayout.setViewPager(viewPager);
                                    viewPager.setCurrentItem(clickedPosition);
                                }
                            }

                        } else {
                            // An empty or missing page ends paging for good: the guard stays set,
                            // and the tabs are built from whatever has been collected.
                            relatedLoading = true;
                            viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                            tabLayout.setViewPager(viewPager);
                            viewPager.setCurrentItem(clickedPosition);
                        }
                    }
                }

                // As for the first request, a failure here closes the screen with a message.
                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(PagerActivity.this, "Something went wrong please try again later");
                    finish();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
