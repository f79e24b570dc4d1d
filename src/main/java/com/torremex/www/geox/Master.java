/*
 * Runs the home screen: it applies the stored language, builds a two-page tab pager (Home and
 * Loyalty) under an image slider filled from the server, and wires a drawer, a notification bell,
 * a basket badge and a check-in button that fetches the user's data and shows it as a QR code.
 * onCreate sets the order of setup: the language before the layout is inflated, views before their
 * listeners, and push-message extras once the screen exists. onResume refreshes the
 * unread-notification badge, the basket badge from the local store and the numeric language code,
 * and republishes the static master instance that onPause clears. Reads from the local store come
 * back through DataBaseAble callbacks, and one of them drives the launch counter behind the
 * rate-app dialog.
 */
package com.torremex.www.geox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.geox.adapters.SliderAdapter;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.items.SliderItems;
import com.torremex.www.geox.items.UserDataModel;
import com.torremex.www.geox.ordering.CheckOutOrder;
import com.torremex.www.geox.ordering.HomeGeox;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.BadgeView;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.DrawerInit;
import com.torremex.www.geox.utils.GPSTracker;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.glxn.qrgen.android.QRCode;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.torremex.www.geox.utils.Connectivity.isConnected;
import static com.torremex.www.geox.utils.Dialogs.initLoadingDialog;
import static com.torremex.www.geox.utils.Dialogs.isConnectedDialog;
import static com.torremex.www.geox.utils.GlobalConstants.AccessToken;
import static com.torremex.www.geox.utils.GlobalConstants.SessionToken;
import static com.torremex.www.geox.utils.GlobalConstants.UserLanguage;
import static com.torremex.www.geox.utils.GlobalConstants.UserLanguageValue;
import static com.torremex.www.geox.utils.GlobalConstants.db;
import static com.torremex.www.geox.utils.GlobalConstants.openAppCount;
import static com.torremex.www.geox.utils.UtilityHelper.getTokens;
import static com.torremex.www.geox.utils.UtilityHelper.showToast;

/**
 * Implements DataBaseAble so that the launch-counter read started in onCreate returns to GetApp_db
 * below; the basket read in setBasketNumber passes its own anonymous listener, so its results
 * never reach that method.
 */
public class Master extends AppCompatActivity implements DataBaseAble {

    /**
     * Holds this activity only between onCreate or onResume and the next onPause, onDestroy or
     * back-out, which all reset it to null, so any reader must check for null before use.
     */
    public static Master master;
    public ViewPager viewPager;
    public TabLayout viewPagerTab;
    private int numberNotification = 0;
    private View homeTabView, loyaltyTabView;
    private BadgeView badgeViewNotification;
    private Toolbar toolbar;
    private Drawer drawer;
    /**
     * Main-thread Handler that carries the 15-second check-in timeout; posting and removing the
     * runnable must go through this same instance, or removeCallbacks would not find it.
     */
    private Handler handler = new Handler();
    private MaterialDialog loading;
    private ImageView imgNotifications, basket, checkInColored, QrBigImage;
    private RelativeLayout SliderContainer, QrLayout;
    private int screenHeight, screenWidth;
    private Point displayDimension;
    private BadgeView badgeView;
    private ApiHelper apiHelper;
    private GPSTracker gps;
    private ViewPager Slider;
    private PageIndicatorView pageIndicatorView;
    private SliderAdapter adapter;
    private SliderItems sliderItems;
    private Timer swipeTimer;
    /**
     * Shared by the page-change listener and the timer's Update runnable, so a manual swipe
     * changes where auto-advance continues from.
     */
    private int currentPage = 0;
    private long mLastClickTime = 0;
    /**
     * Debounce window in milliseconds for the check-in button.
     */
    private int ClickTime = 500;
    private LinearLayout RateUsContainer;
    private EditText FeedBackEdit;
    private TextInputLayout FeedBackTxtInput;
    private RatingBar ratingBar;
    private String BranchId;
    private TextView rateUsDesc;
    /**
     * Runs only if the check-in request has not answered within 15 seconds. When a loading dialog
     * exists it closes it and shows a toast; otherwise it finishes the activity.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                showToast(Master.this, "Something went wrong please try again later");
            } else
                finish();
        }
    };
    /**
     * Filled from the launching intent's "GCM", "GCMID" and "GCMBody" extras; gcm picks the
     * action, and gcmId is used as a branch id for RateUs and as an order id for Order.
     */
    private String gcm = "";
    private String gcmId = "";
    private String gcmBody;
    private Handler mHandler;
    private Intent myIntent, gcmIntent;
    /**
     * Count of basket items shown on the basket badge, recomputed from the stored basket on every
     * resume.
     */
    private int numberBadge = 0;

    public Master() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen size must be read before setSlider, which sizes the slider from screenHeight.
        displayDimension = UtilityHelper.getDisplayDimensions(this);
        screenHeight = displayDimension.y;

        screenWidth = displayDimension.x;
        Log.e("screenHeight", screenHeight + " !");
        Log.e("screenwidth", screenWidth + " !");


        // The locale has to be set before initUI calls setContentView, so layouts and strings
        // inflate in the chosen language.
        set_App_Language();
        getTokens(this);
        // initUI finds the views that initViewPager, setSlider and SetUIEvents use, for example
        // SliderContainer, so it must run first.
        initUI();
        initViewPager();
        setSlider();

        gcmIntent = getIntent();
        // Push-message extras are handled after the UI exists, because they can open dialogs over
        // this screen or start other activities from it.
        gcmIntentHandler(gcmIntent);

        // apiHelper must exist before the db.GetApp call below and before onResume's
        // setBasketNumber, which both pass its App and Cache members.
        apiHelper = new ApiHelper(this);
        SetUIEvents();


        // The launch counter is read only when the launching intent carries an "openAppCount"
        // extra; the stored value arrives later in GetApp_db.
        if (gcmIntent.hasExtra("openAppCount"))
            db.GetApp("openAppCount", 0, this, apiHelper.App, apiHelper.Cache);

        // Push registration runs only while no "playerId" is stored; once getNotificationToken
        // saves one, later launches skip this step.
        if (UtilityHelper.getPref("playerId", this) == null)
            getNotificationToken();

        master = this;
        Log.e("SessionToken", SessionToken + " !");
        Log.e("AccessToken", AccessToken + " !");
    }

    private void setSlider() {
        Slider = findViewById(R.id.slider);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);

        // The slider takes 55% of the screen height, truncated to an int; for example a 1920 px
        // tall screen gives 1056 px.
        int height = (int) (screenHeight * 0.55);

        Log.e("sliderHeight", height + " !");

        // The cast assumes SliderContainer's parent is a LinearLayout; any other parent would
        // throw a ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) SliderContainer.getLayoutParams();
        params.height = height;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        SliderContainer.setLayoutParams(params);


        // Slider items are requested only when isConnectedDialog reports a connection; otherwise
        // the slider stays without an adapter.
        if (isConnectedDialog(this, true)) {
            Call<SliderItems> call = RetrofitClient.getInstance(this).getAPIWorker().getSliderItems(UserLanguageValue);

            call.enqueue(new Callback<SliderItems>() {
                @Override
                public void onResponse(Call<SliderItems> call, Response<SliderItems> response) {
                    // A null body or a failed call leaves the slider untouched; an empty or
                    // missing list hides the page indicator instead.
                    if (response.body() != null) {
                        sliderItems = response.body();
                        if (sliderItems.getData() != null && sliderItems.getData().size() > 0) {
                            adapter = new SliderAdapter(Master.this, sliderItems.getData());
                            Slider.setAdapter(adapter);
                            Slider.setPageTransformer(true, new DepthPageTransformer());
                            pageIndicatorView.setCount(sliderItems.getData().size());

                            // Auto-advance starts only after a non-empty list has arrived, so the
                            // timer's Update always finds sliderItems set.
                            moveSlider();
                        } else
                            pageIndicatorView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<SliderItems> call, Throwable t) {

                }
            });
        }

        // The listener is attached at once, independent of the request, so the indicator and
        // currentPage follow manual swipes as well as timed ones.
        Slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The Timer runs on a background thread, so each tick posts Update to a main-thread Handler,
     * because views must be touched from the main thread. The first move comes after 500 ms, then
     * one every 3000 ms. onDestroy cancels the Timer.
     */
    private void moveSlider() {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first slide after the last; with 3 items, currentPage 3 becomes 0,
                // page 0 is shown and currentPage moves to 1.
                if (currentPage == sliderItems.getData().size()) {
                    currentPage = 0;
                }
                Slider.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 3000);
    }

    /**
     * Gets the push user id for this install and sends it to the server once. When notifications
     * are disabled, or enabled but no id is assigned yet, it waits for a OneSignal subscription
     * change; otherwise it uses the id at hand. Each path stores the id as "playerId", which stops
     * onCreate from calling this again.
     */
    private void getNotificationToken() {
        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        boolean isEnabled = state.getPermissionStatus().getEnabled();

        // With permission off there is no id yet, so the observer waits until the user id appears
        // after a subscription change.
        if (!isEnabled) {
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String dToken = stateChanges.getTo().getUserId();
                    Log.e("onOSSubscriptionChanged", "stateChanges.getTo().getUserId()" + dToken);
                    if (dToken != null) {
                        UtilityHelper.putPref("playerId", dToken, Master.this);
                        updateNotificationToken(dToken);
                        // The observer removes itself after the first non-null id, so the id is
                        // saved and uploaded only once per registration.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        } else {
            String dToken = state.getSubscriptionStatus().getUserId();
            String pushToken = state.getSubscriptionStatus().getPushToken();
            // Enabled but with no user id yet: fall through to the same wait-for-change observer
            // as the disabled case.
            if (dToken != null) {
                UtilityHelper.putPref("playerId", dToken, Master.this);
                Log.e("isEnabled", isEnabled + "");
                Log.e("userID", dToken + "");
                Log.e("pushToken", pushToken + "");
                updateNotificationToken(dToken);
            } else {
                Log.e("userID", "null");
                OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                        String dToken = stateChanges.getTo().getUserId();
                        Log.e("onOSSubscriptionChanged", "stateChanges.getTo().getUserId()" + dToken);
                        if (dToken != null) {
                            UtilityHelper.putPref("playerId", dToken, Master.this);
                            updateNotificationToken(dToken);
                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
            }
        }

    }

    /**
     * Sends the push user id together with AccessToken and the numeric language code; the reply is
     * only logged, and a failure is not retried.
     */
    private void updateNotificationToken(String dToken) {
        Call<DataResponse> call = RetrofitClient.getInstance(Master.this).getAPIWorker().putUpdateNotiToken(dToken, AccessToken, UserLanguageValue);
        call.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                Log.e("ResponseToken", "" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                Log.e("ResponseToken", "onFailure");
            }
        });
    }

    private void SetUIEvents() {
        checkInColored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated clicks within ClickTime milliseconds

                if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                    return;
                }
                // The time is recorded only for accepted clicks, so the window counts from the
                // last accepted tap: taps at 1000 ms and 1300 ms give one request, and a tap at
                // 1600 ms is accepted again.
                mLastClickTime = SystemClock.elapsedRealtime();

                // Nothing happens, not even the loading dialog, unless isConnectedDialog reports a
                // connection.
                if (Dialogs.isConnectedDialog(Master.this, false)) {
                    loading = initLoadingDialog(Master.this);
                    loading.show();

                    // Arms the 15-second timeout before the request goes out, so a call that never
                    // answers still closes the loading dialog.
                    handler.postDelayed(runnable, 15000);

                    Call<UserDataModel> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getBarcodeUserData(AccessToken, UserLanguageValue);

                    call.enqueue(new Callback<UserDataModel>() {
                        @Override
                        public void onResponse(Call<UserDataModel> call, Response<UserDataModel> response) {

                            // The timeout is removed first on every reply, so it cannot close the
                            // dialog or show its toast after the answer has arrived.
                            handler.removeCallbacks(runnable);

                            if (loading != null)
                                loading.dismiss();


                            // The QR payload is a JSON object with Id, FullName, MobileNumber and
                            // Balance, encoded as UTF-8. A body without data shows no code.
                            if (response.body() != null && response.body().getData() != null) {
                                UserDataModel userData = response.body();
                                JSONObject joQrCode = new JSONObject();
                                try {
                                    joQrCode.put("Id", userData.getData().getId());
                                    joQrCode.put("FullName", userData.getData().getFullName());
                                    joQrCode.put("MobileNumber", userData.getData().getMobileNumber());
                                    joQrCode.put("Balance", userData.getData().getCashBalance());

                                } catch (JSONException e) {
                                    // A JSONException is only logged; the fields put before it
                                    // still end up in the QR payload.
                                    Log.e("JSONException", e.toString());
                                }
                                String QrString = joQrCode.toString();
                                Log.e("qrString", QrString);

                                // The QR bitmap is drawn with the library's default size and shown
                                // in the full-screen overlay, which a tap or the back key closes
                                // again.
                                Bitmap bitmap = QRCode.from(QrString).withCharset("UTF-8").bitmap();
                                QrBigImage.setImageBitmap(bitmap);
                                QrBigImage.setVisibility(View.VISIBLE);
                                QrLayout.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onFailure(Call<UserDataModel> call, Throwable t) {
                            handler.removeCallbacks(runnable);

                            if (loading != null)
                                loading.dismiss();
                        }
                    });


                }
            }
        });

        // Tapping the code or the surrounding backdrop hides both views, so the overlay always
        // closes as a unit.
        QrBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrBigImage.setVisibility(View.GONE);
                QrLayout.setVisibility(View.GONE);
            }
        });
        QrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrBigImage.setVisibility(View.GONE);
                QrLayout.setVisibility(View.GONE);
            }
        });
        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count and badge are cleared before the notifications screen opens; onResume
                // fetches the unread count again when the user returns.
                numberNotification = 0;
                if (badgeViewNotification != null) {
                    badgeViewNotification.hide(false);
                    badgeViewNotification.setVisibility(View.GONE);
                }

                Intent intent = new Intent(Master.this, Notifications.class);
                // REORDER_TO_FRONT brings an existing Notifications instance forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild the Home or
        // Loyalty fragment.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        viewPagerTab = findViewById(R.id.tabs);


        homeTabView = getLayoutInflater().inflate(R.layout.home_tab, null);
        loyaltyTabView = getLayoutInflater().inflate(R.layout.branches_home_tab, null);

        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom tab views
        // must be set after it; tabs 0 and 1 exist because setupViewPager adds exactly two
        // fragments.
        viewPagerTab.setupWithViewPager(viewPager);


        viewPagerTab.getTabAt(0).setCustomView(homeTabView);
        viewPagerTab.getTabAt(1).setCustomView(loyaltyTabView);


        // The super calls move the pager to the chosen tab. The colouring assumes each custom tab
        // view has R.id.icon with a background and R.id.tab; without them these lookups return
        // null and the callbacks throw. Selected tabs turn white and the others use the primary
        // colour.
        viewPagerTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int color = ContextCompat.getColor(Master.this, R.color.white);
                ImageView tabIcon = tab.getCustomView().findViewById(R.id.icon);
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab);
                tabIcon.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                tabTextView.setTextColor(UiConstants.Colors.colorWhite);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int color = ContextCompat.getColor(Master.this, R.color.colorPrimary);
                ImageView tabIcon = tab.getCustomView().findViewById(R.id.icon);
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab);
                tabIcon.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                tabTextView.setTextColor(UiConstants.Colors.colorPrimary);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        viewPager.setCurrentItem(0);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order matters: Home is page 0, which back() treats as the page from which the
        // activity may exit.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeGeox(), "Home");
        adapter.addFragment(new LoyaltyFragment(), "Loyalty");
        viewPager.setAdapter(adapter);
        // RotateUpTransformer animates tab page changes, separately from the slider's
        // DepthPageTransformer.
        viewPager.setPageTransformer(true, new RotateUpTransformer());
    }

    private void initUI() {
        // Every findViewById in this activity depends on this layout being set first.
        setContentView(R.layout.activity_master);

        toolbar = findViewById(R.id.toolbar);

        imgNotifications = findViewById(R.id.notification);
        SliderContainer = findViewById(R.id.SliderContainer);

        basket = findViewById(R.id.basket);
        checkInColored = findViewById(R.id.checkInColored);

        QrLayout = findViewById(R.id.QrLayout);
        QrBigImage = findViewById(R.id.QrBigImage);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_icon);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // drawer is still null when passed in; the drawer returned here is the one back() and
        // onResume use later.
        drawer = new DrawerInit(drawer, UiConstants.Drawer.Master).initDrawer(this, toolbar);
        // The basket stays hidden until setBasketNumber finds at least one stored item.
        basket.setVisibility(View.GONE);
    }

    /**
     * Only "ar" and "en" change the locale, setting both the JVM default and the resources'
     * configuration; a null or other stored value leaves the current locale. The numeric code
     * UserLanguageValue is set separately in onResume.
     */
    private void set_App_Language() {
        UserLanguage = UtilityHelper.getPref("UserLanguage", this);

        if (UserLanguage != null) {
            if (UserLanguage.equals("ar")) {
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (UserLanguage.equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing master on pause means it is non-null only while this screen is in front.
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back handling follows a fixed order: close an open drawer, then close the QR overlay, then
     * leave the activity if the Home page is showing, and otherwise return to the Home page and
     * move the tab indicator with it.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (QrLayout != null && QrLayout.getVisibility() == View.VISIBLE) {
            QrBigImage.setVisibility(View.GONE);
            QrLayout.setVisibility(View.GONE);
        } else if (viewPager == null || viewPager.getCurrentItem() == 0) {
            master = null;
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(0);
            viewPagerTab.setScrollPosition(0, 0f, true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the Master drawer item as selected; passing false keeps its click action from
        // firing again.
        if (drawer != null)
            drawer.setSelection(UiConstants.Drawer.Master, false);

        getTokens(this);
        // The basket badge is reloaded on every resume, so items added or removed on other screens
        // show up when the user returns.
        setBasketNumber();


        // The unread count is requested only with a session token and a live connection; otherwise
        // the old badge stays as it is.
        if (SessionToken != null && isConnected(getApplicationContext())) {
            Call<DataResponse> call = RetrofitClient.getInstance(this).getAPIWorker().getUnreadNotificationNumber(AccessToken, UserLanguageValue);
            call.enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    if (response.body() != null) {
                        DataResponse dataResponse = response.body();
                        if (dataResponse != null && dataResponse.getIsSucceeded()) {
                            numberNotification = 0;
                            // A new BadgeView is created for every result, so the old one is
                            // hidden first to keep two badges from stacking on the bell.
                            if (badgeViewNotification != null) {
                                badgeViewNotification.hide(false);
                                badgeViewNotification.setVisibility(View.GONE);
                            }

                            // The data must be a decimal integer string: "3" shows a badge of 3,
                            // while "0" leaves the bell without a badge.
                            numberNotification = Integer.parseInt(dataResponse.getData());
                            if (numberNotification > 0) {
                                badgeViewNotification = new BadgeView(getApplicationContext(), imgNotifications);
                                badgeViewNotification.setText(numberNotification + "");
                                badgeViewNotification.show(true);
                                badgeViewNotification.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {

                }
            });
        }

        // Maps the stored language to the numeric code sent with every request: "ar" gives "1" and
        // any other stored value, "en" included, gives "2"; with nothing stored the previous code
        // is kept.
        UserLanguage = UtilityHelper.getPref("UserLanguage", this);

        if (UserLanguage != null) {
            if (UserLanguage.equals("ar"))
                UserLanguageValue = "1";
            else
                UserLanguageValue = "2";
        }

        master = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops it from posting slide changes to the views of a destroyed
        // activity.
        if (swipeTimer != null)
            swipeTimer.cancel();
        master = null;
    }

    /**
     * Acts on the push extras of the launching intent, which is read only once in onCreate.
     * "RateUs" opens the rating dialog, "Rewards" opens the rewards list, "Notification" shows a
     * plain message dialog and "Order" opens that order's details; any other value or no "GCM"
     * extra does nothing.
     */
    private void gcmIntentHandler(Intent intent) {
        gcm = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");

        if (gcm != null) {

            if (gcm.equals("RateUs")) {
                mHandler = new Handler();
                // The rating dialog is posted one second later, so it opens after onCreate has
                // returned and the screen is up.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(gcmId, gcmBody);
                    }
                }, 1000);
            } else if (gcm.equals("Rewards")) {
                myIntent = new Intent(this, RewardsListActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } else if (gcm.equals("Notification")) {
                // The app name is the default for both title and body, used for whichever of the
                // "Title" and "Body" extras is missing.
                String title = getResources().getString(R.string.app_name);
                String body = getResources().getString(R.string.app_name);
                if (intent.hasExtra("Title")) {
                    title = intent.getStringExtra("Title");
                }
                if (intent.hasExtra("Body")) {
                    body = intent.getStringExtra("Body");
                }
                showSystemAdmainDialog(title, body);
            } else if (gcm.equals("Order")) {
                myIntent = new Intent(this, OrderDetails.class);
                myIntent.putExtra("Id", gcmId);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only the cancel button closes it,
     * through MaterialDialog's default auto-dismiss.
     */
    private void showSystemAdmainDialog(String title, String body) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(body)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelable(false)
                .show();


    }

    /**
     * Shows the branch rating dialog for a RateUs push. gcmId is kept in BranchId for
     * setRateUsEntity, and gcmBody is shown above the standard description. Opening it also
     * reloads every LoyaltyFragment in the fragment manager.
     */
    public void showRateUsDialog(String gcmId, String gcmBody) {

        Log.e("Master", "showRateUsDialog != null");

        BranchId = gcmId;

        final MaterialDialog rateUsDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The body is built from the rating bar and feedback field at the moment
                        // Send is pressed, so it holds what the user entered.
                        RequestBody body = setRateUsEntity();
                        Call<DataResponse> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().rateBranch(body, AccessToken, UserLanguageValue);
                        call.enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                // Retrofit calls onResponse for any HTTP reply, error status
                                // included, so the thank-you toast shows whenever the server
                                // answered; a network failure shows nothing.
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {

                            }
                        });
                    }
                })
                .build();

        // The window background and animation are set on the built dialog before show, so the
        // first display already uses them.
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The device vibrates for 750 ms each time the dialog opens.
        v.vibrate(750);

        // The views are stored in fields because setRateUsEntity reads ratingBar and FeedBackEdit
        // later; if no custom view came back, they keep their earlier values.
        View customView = rateUsDialog.getCustomView();
        if (customView != null) {
            FeedBackEdit = customView.findViewById(R.id.FeedBackEdit);
            ratingBar = customView.findViewById(R.id.ratingBar);
            FeedBackTxtInput = customView.findViewById(R.id.FeedBackTxtInput);
            RateUsContainer = customView.findViewById(R.id.RateUsContainer);


            rateUsDesc = customView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(gcmBody + "\n" + getResources().getString(R.string.rateUsDesc_st));

            // Tapping the dialog outside the text field clears its focus and hides the soft
            // keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }


        //refresh loyaltyPoints
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Each fragment in the manager that is a LoyaltyFragment is asked to reload its data.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoyaltyFragment) {
                    ((LoyaltyFragment) fragment).getData();
                }
            }
        }
    }

    /**
     * Builds the JSON body for rateBranch from BranchId, the rating and the trimmed feedback. For
     * example 4.5 stars and "  Great " give RateValue "4.5" and FeedBack "Great". On a
     * JSONException it returns null.
     */
    private RequestBody setRateUsEntity() {
        JSONObject jsonRateUsEntity = null;
        try {
            jsonRateUsEntity = new JSONObject();
            jsonRateUsEntity.put("BranchId", BranchId);
            jsonRateUsEntity.put("RateValue", ratingBar.getRating() + "");
            jsonRateUsEntity.put("FeedBack", FeedBackEdit.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRateUsEntity.toString());
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Reads the stored "Basket" JSON and shows its "BasketItems" count on a badge over the basket
     * icon, which is visible only while the count is above zero. A missing value hides the badge;
     * unreadable JSON or a missing array key is caught and leaves the badge as it was.
     */
    private void setBasketNumber() {

        db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String key, int isOk) {

            }

            @Override
            public void GetApp_db(String key, String value, int outID) {

                if (value != null) {
                    // Only results tagged 0 are handled, matching the id passed to GetApp above.
                    if (outID == 0) {
                        try {
                            JSONObject basketJson = new JSONObject(value);
                            JSONArray jaItems = basketJson.getJSONArray("BasketItems");
                            if (jaItems != null) {
                                if (jaItems.length() > 0) {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        basket.setVisibility(View.GONE);
                                    }

                                    // The badge shows the array length; for example 3 stored items
                                    // show "3" and make the basket visible.
                                    numberBadge = jaItems.length();
                                    if (numberBadge > 0) {
                                        badgeView = new BadgeView(getApplicationContext(), basket);
                                        badgeView.setBadgePosition(2);
                                        basket.setVisibility(View.VISIBLE);
                                        badgeView.setText(numberBadge + "");
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // An empty array hides the badge and the basket in the same
                                    // way as a missing value.
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        basket.setVisibility(View.GONE);
                                    }
                                }

                            }


                        } catch (JSONException e) {

                        }
                    }

                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        basket.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void SetCache_db(String key, int isOk) {

            }

            @Override
            public void GetCache_db(String key, String value, int outID) {

            }
        }, apiHelper.App, apiHelper.Cache);


    }

    @Override
    public void SetApp_db(String key, int isOk) {

    }

    /**
     * Counts launches and shows the rate-app dialog once a stored count of at least 15 is read.
     * With no stored value the count starts at 5 and is saved as 6; each later launch adds one, so
     * the 11th counted launch reads 15, shows the dialog, resets to 0 and saves 1. After that the
     * dialog returns after 14 more launches.
     */
    @Override
    public void GetApp_db(String key, String value, int outID) {
        if (value != null) {
            openAppCount = Integer.parseInt(value);

            if (openAppCount >= 15) {
                openAppCount = 0;
                showRateAppDialog();
            }
        } else {
            openAppCount = 5;  // to show rate app dialog after 10 times
        }
        openAppCount++;

        // The updated count is written back with the same key, so the next launch reads it. The
        // write result arrives in SetApp_db, which ignores it.
        db.SetApp("openAppCount", openAppCount + "", 0, this, apiHelper.App, apiHelper.Cache);
    }

    @Override
    public void GetCache_db(String key, String value, int outID) {

    }

    @Override
    public void SetCache_db(String key, int isOk) {

    }

    /**
     * Asks the user to rate the app. "Rate it now" opens the store's app page for this package,
     * falling back to the web listing when no app handles the store link. "No thanks" and "remind
     * me" only close the dialog; the counter was already reset in GetApp_db.
     */
    public void showRateAppDialog() {
        final MaterialDialog rateAppDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateAppTitle_st)
                .customView(R.layout.rate_app, true)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.colorPrimary)
                .cancelable(false)
                .build();

        rateAppDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateAppDialog.show();
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(750);

        View customView = rateAppDialog.getCustomView();
        if (customView != null) {
            TextView rateItNow = customView.findViewById(R.id.rateItNow);
            TextView ratenothanks = customView.findViewById(R.id.ratenothanks);
            TextView rateremindme = customView.findViewById(R.id.rateremindme);

            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            ratenothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();
                }

            });
            rateremindme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Pager adapter that keeps two parallel lists, one of fragments and one of titles; addFragment
     * appends to both, so a position indexes the same page in each.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as gone on
            // notifyDataSetChanged, so it destroys and rebuilds all pages instead of reusing them.
            return POSITION_NONE;
        }
    }
}
