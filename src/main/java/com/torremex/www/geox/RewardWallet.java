/*
 * Shows the rewards the user can redeem, fetched once when the screen opens, with the point
 * balance the caller passes under "CurrentPoints". onCreate builds the views through initUI and
 * initControls and starts the request. Its callback stores the response in items and hands the
 * data list to setAdapterList, or shows the empty background. The adapter reports taps to
 * OnClickImage and OnClickRedeem as positions into that same list. A confirmed redeem goes through
 * redeemReward, which returns RESULT_OK and closes on success. Both requests share handler and
 * runnable as a 15-second progress bar timeout.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.adapters.RedemptionRewardAdapter;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.items.RedemptionRewardsModel;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with the adapter as the click listener, so adapter positions must match indices
 * of items.getData().
 */
public class RewardWallet extends AppCompatActivity implements RedemptionRewardAdapter.OnCustomListClicked {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private LinearLayout emptyLinearLayout;
    private TextView emptyTextView, MyPointsNumber;
    private ListView listview;
    private ImageView notification;
    private ProgressBar progressBar;
    /**
     * Last rewards response. Both click handlers index into its data list, which works because the
     * adapter is only ever built from that list.
     */
    private RedemptionRewardsModel items;
    private RedemptionRewardAdapter adapter;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper, where
     * the views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel exactly the pending timeout.
     */
    private Runnable runnable;
    /**
     * Balance read once from the intent. It feeds the header text and the adapter, and is compared
     * with each reward's cost on redeem. It is never refreshed, because a successful redeem closes
     * the screen.
     */
    private int CurrentPoints;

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

        Bundle bundle = getIntent().getExtras();
        // A missing key yields 0, and then every reward with a positive cost is refused as
        // unaffordable.
        CurrentPoints = bundle.getInt("CurrentPoints");
        Log.e("CurrentPoints", CurrentPoints + " !");
        // Must run before the request and before the header text is set, because it inflates the
        // layout and binds progressBar, the empty views and MyPointsNumber.
        initUI();
        // Runs before the request, which reads GlobalConstants.AccessToken.
        UtilityHelper.getTokens(this);
        // When this check fails, no request is sent and the screen shows only the points header.
        if (Dialogs.isConnectedDialog(RewardWallet.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // 15 * 1000 = 15000 ms. If no callback has arrived by then, the bar is hidden, but the
            // call keeps running and a late response still fills the list.
            handler.postDelayed(runnable, 15 * 1000);
            RetrofitClient.getInstance(getApplicationContext()).
                    getAPIWorker().getRedemptionRewards(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<RedemptionRewardsModel>() {
                @Override
                public void onResponse(Call<RedemptionRewardsModel> call, Response<RedemptionRewardsModel> response) {
                    // Cancels the pending timeout so it does not fire after the response has been
                    // handled.
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        items = response.body();
                        if (items != null) {
                            // A null list and a list of size 0 both take the empty branch.
                            if (items.getData() != null && items.getData().size() > 0) {
                                emptyLinearLayout.setVisibility(View.GONE);
                                // setAdapterList hides the progress bar itself, so this branch
                                // needs no separate hide.
                                setAdapterList();
                            } else {
                                emptyLinearLayout.setBackgroundResource(R.drawable.empti_reward);
                                emptyTextView.setText(getResources().getString(R.string.RewardsEmpty_st));
                                emptyLinearLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A response without a body, such as a non-2xx status in Retrofit, is
                        // routed to onFailure with a null throwable, which onFailure never reads.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<RedemptionRewardsModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Set right after the request is only enqueued, so the header appears at once whether or
        // not the device is online. A balance of 250 shows the MyPoints2_st text, two spaces, then
        // 250.
        String text = getResources().getString(R.string.MyPoints2_st) + "  " + CurrentPoints;
        MyPointsNumber.setText(text);

    }

    /**
     * Order matters. setContentView must come before initControls so findViewById finds the
     * inflated views, and initControls must come before the toolbar and notification are used.
     */
    private void initUI() {
        // Replaces the process-wide default handler for every thread, each time this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, RewardWallet.class, "RewardWallet"));
        setContentView(R.layout.activity_reward_wallet);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorBlack, MaterialMenuDrawable.Stroke.THIN);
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
            getSupportActionBar().setTitle(getResources().getString(R.string.RewardsGallery_st));
        }

        // Only "ar" and "en" set the arrow direction. Any other value, or null, leaves the
        // drawable's default.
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
        // Tints the indeterminate spinner with colorPrimaryDark.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        emptyLinearLayout = findViewById(R.id.backgroundEmpty);
        emptyTextView = findViewById(R.id.textEmpty);
        MyPointsNumber = findViewById(R.id.MyPointsNumber);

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
     * The first call builds the adapter from the list and the balance. Later calls pass the new
     * list to restart on the existing adapter.
     */
    private void setAdapterList() {
        progressBar.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new RedemptionRewardAdapter(this, R.layout.reward_wallet_items, items.getData(), CurrentPoints);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getData());
        }
        // Set on every call, so the adapter always reports clicks to this activity.
        adapter.setListener(this);
    }


    /**
     * Opens ImageActivity only for a reward with a non-empty image URL. Otherwise the tap is
     * ignored.
     */
    @Override
    public void OnClickImage(View view, int position) {
        if (items.getData().get(position).getImageUrl()!=null && !items.getData().get(position).getImageUrl().isEmpty()){
            Intent i = new Intent(this, ImageActivity.class);
            i.putExtra("Title", items.getData().get(position).getTitle());
            i.putExtra("ImageURL", items.getData().get(position).getImageUrl());
            i.putExtra("FromCheckOut", false);
            // From API 21, the tapped view is animated into the new screen as the shared element
            // named "image". Older devices start it plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image");
                startActivity(i, options.toBundle());
            } else {
                startActivity(i);
            }
        }
    }

    @Override
    public void OnClickRedeem(final int position) {
        // Uses a strict comparison. A cost of 300 against 250 points shows the not-enough toast,
        // while a cost of exactly 250 goes on to the dialog.
        if (items.getData().get(position).getNumberOfPoints() > CurrentPoints) {
            Toast.makeText(RewardWallet.this, getResources().getString(R.string.NotEnoghPoints_st), Toast.LENGTH_SHORT).show();
        } else {
            // Back and outside taps cannot dismiss this dialog. Only the positive button has an
            // action, and cancel just closes it.
            new MaterialDialog.Builder(this)
                    .content(R.string.SureRedeem_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.oK_st)
                    .negativeText(R.string.cancel_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The id is read from items at the moment of confirmation, using the
                            // position captured when the dialog opened.
                            redeemReward(items.getData().get(position).getId());
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Uses the same connectivity check and 15-second timeout as the initial load. The id is sent
     * as a decimal string, so 42 becomes "42".
     */
    private void redeemReward(int id) {
        if (Dialogs.isConnectedDialog(RewardWallet.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 15 * 1000);
            RetrofitClient.getInstance(getApplicationContext()).
                    getAPIWorker().redeemReward("" + id, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    handler.removeCallbacks(runnable);
                    // Hides the bar before inspecting the body, so every outcome below leaves it
                    // hidden.
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // A failed result with a null or empty error list shows no message. A
                        // successful result hands RESULT_OK back to MyPoints and closes.
                        if (!response.body().getIsSucceeded()) {
                            if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                                // Only the first error's code picks the message: 23 means already
                                // taken, 21 means out of stock, and any other code gets the
                                // generic one. The extra removeCallbacks calls do nothing because
                                // the timeout was already removed above.
                                if (response.body().getErrors().get(0).getErrorCode() == 23) {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.AlreadyTaken_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(runnable);
                                } else if (response.body().getErrors().get(0).getErrorCode() == 21) {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.OutOfStock_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(runnable);
                                } else {
                                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                    handler.removeCallbacks(runnable);
                                }
                            }
                        } else {
                            // setResult must come before finish for the caller to receive it. The
                            // local balance is not changed, since the screen closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        handler.removeCallbacks(runnable);
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    // A network or conversion failure shows the generic message, cancels the
                    // timeout and hides the bar.
                    Toast.makeText(RewardWallet.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated later by setContentView go
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
