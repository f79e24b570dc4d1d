/*
 * Lists the user's own rewards page by page. onCreate requests page "1". A non-empty response
 * becomes items, setCorrectTimeZone rewrites its expiry dates, and setAdapterList displays them;
 * an empty one shows the empty background. loadMore is public and is not called in this class. It
 * fetches each following page using currentPage and relatedLoading as guards, converts it the same
 * way, and appends it to items' list before refreshing the adapter. Both requests share handler
 * and runnable as a 15-second progress bar timeout.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.adapters.RewardsAdapter;
import com.torremex.www.geox.items.RewardItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardsListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private LinearLayout emptyLinearLayout;
    private TextView emptyTextView;
    private ListView listview;
    private ImageView notification;
    private ProgressBar progressBar;
    /**
     * items holds the growing list shown by the adapter. newleyItems holds only the most recently
     * fetched page.
     */
    private RewardItems items, newleyItems;
    private RewardsAdapter adapter;
    /**
     * True while a page request is in flight, and also after an empty page, which ends paging.
     */
    private boolean relatedLoading;
    /**
     * Starts at 1 to match the literal first request. loadMore increments it before asking, so its
     * first call requests page 2.
     */
    private int currentPage = 1;
    private Handler handler = new Handler();
    private Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the progress bar when a request takes too long
        runnable = new Runnable() {
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        };
        initUI();
        UtilityHelper.getTokens(this);
        if (Dialogs.isConnectedDialog(RewardsListActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // 15 * 1000 = 15000 ms. If no callback arrives by then, only the progress bar is
            // hidden.
            handler.postDelayed(runnable, 15 * 1000);
            RetrofitClient.getInstance(getApplicationContext()).
                    getAPIWorker().getRewards("1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        items = response.body();
                        if (items != null) {
                            if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
                                emptyLinearLayout.setVisibility(View.GONE);
                                // Dates are converted before setAdapterList, so the adapter only
                                // ever sees converted values.
                                setCorrectTimeZone(items);
                                setAdapterList();
                            } else {
                                emptyLinearLayout.setBackgroundResource(R.drawable.empti_reward);
                                emptyTextView.setText(getResources().getString(R.string.RewardsEmpty_st));
                                emptyLinearLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A missing body is handled here directly: the bar is hidden and the
                        // generic toast shown, with no call to onFailure.
                        progressBar.setVisibility(View.GONE);
                        UtilityHelper.showToast(RewardsListActivity.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(RewardsListActivity.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void initUI() {
        // Replaces the process-wide default handler for every thread, this time built with the
        // application context.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), RewardsListActivity.class, "RewardsListActivity"));
        setContentView(R.layout.activity_rewards_list);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(materialMenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyRewards_st));
        }

        // Only "ar" and "en" set the arrow direction. Any other value, or null, leaves the
        // default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        notification.setVisibility(View.GONE);

    }

    private void initControls() {

        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        emptyLinearLayout = findViewById(R.id.backgroundEmpty);
        emptyTextView = findViewById(R.id.textEmpty);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Rewrites the expiry date of each item of one page in place; loadMore converts each new page
     * before appending it, so every item is converted once.
     */
    private void setCorrectTimeZone(RewardItems items) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        // The default zone is read once and applied to every item of the page.
        TimeZone tz = TimeZone.getDefault();
        long expiryTime;
        if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
            for (int i = 0; i < items.getRewardModel().size(); i++) {
                // The server date is expected as "yyyy-MM-dd" followed by "T" and a time, both
                // parsed, as local time at first.
                String myDate = items.getRewardModel().get(i).getExpiryDate().replace("T", " ");
                try {
                    // trim strips surrounding whitespace. parse reads only the leading text that
                    // fits the pattern, so anything after the seconds is ignored rather than
                    // rejected. In a zone three hours ahead of UTC, the offset below adds
                    // 10,800,000 ms.
                    long staticDate = sdf.parse(myDate.trim()).getTime();
                    // The zone's full offset at that instant (half hours and DST included) turns
                    // it into the server's time.
                    staticDate = staticDate + tz.getOffset(staticDate);
                    expiryTime = staticDate;
                } catch (ParseException e) {
                    // An unparseable date falls back to the current time, so that reward shows the
                    // moment of conversion instead of its expiry.
                    expiryTime = System.currentTimeMillis();
                }
                // The milliseconds go to convertDate as a decimal string together with the
                // "yyyy-MM-dd" pattern, and the result overwrites the item's stored expiry date.
                String formattedTime = UtilityHelper.convertDate(String.valueOf(expiryTime), "yyyy-MM-dd");
                items.getRewardModel().get(i).setExpiryDate(formattedTime);
            }
        }
    }

    private void setAdapterList() {
        progressBar.setVisibility(View.GONE);
        if (adapter == null) {
            // The activity is passed both as the context and as the last argument.
            adapter = new RewardsAdapter(this, R.layout.rewards_items, items.getRewardModel(), this);
            listview.setAdapter(adapter);
        } else {
            // After loadMore appends, restart receives the same grown list that items holds.
            adapter.restart(items.getRewardModel());
        }
    }

    /**
     * Runs only one page request at a time. The flag stays true once a page comes back empty,
     * which stops any further paging for the life of the activity; a page that could not be had
     * (offline, failure, no body) clears it and gives its page number back.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }

        relatedLoading = true;
        // Increments before the request. After the initial load at page 1, the first call asks for
        // "2", and each undo below steps back by one.
        currentPage++;
        if (Connectivity.isConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 15 * 1000);
            RetrofitClient.getInstance(getApplicationContext()).
                    getAPIWorker().getRewards("" + currentPage, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        newleyItems = response.body();
                        if (newleyItems != null) {
                            // A page with at least one item clears the flag so the next call can
                            // fetch the page after it.
                            if (newleyItems.getRewardModel() != null && newleyItems.getRewardModel().size() >= 1) {
                                relatedLoading = false;
                                // New items are converted, then appended to the first response's
                                // list. This assumes items was set by a non-empty first load.
                                // Otherwise items is null here.
                                setCorrectTimeZone(newleyItems);
                                items.getRewardModel().addAll(newleyItems.getRewardModel());
                                setAdapterList();
                            } else {
                                relatedLoading = true;
                                // An empty page only hides the bar and shows no message.
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A missing body goes to onFailure, which turns page 2 back into 1, so the
                        // next call asks for page 2 again.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    currentPage--;
                    relatedLoading = false;
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(RewardsListActivity.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        } else {
            // When offline, no request, dialog or toast happens. The increment and the flag are
            // simply undone, so a later call retries the same page.
            currentPage--;
            relatedLoading = false;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated later by setContentView go
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
