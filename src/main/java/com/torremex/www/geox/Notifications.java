/*
 * Shows the signed-in user's notifications as a paged list fetched through RetrofitClient, with
 * each creation date shifted by the device's time-zone offset before display. onCreate builds the
 * views through initUI, then getData asks for page 1 and stores it in items, which setAdapterList
 * binds to the list view. loadMore fetches later pages into newleyItems, shifts their dates and
 * appends them to the same items list. The relatedLoading flag and the page counter keep only one
 * page request running, and they stop further requests once an empty page comes back. Tapping a
 * row marks it read locally and on the server, then opens a screen chosen by the row's trigger
 * type.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.adapters.NotificationAdapter;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.items.NotificationItems;
import com.torremex.www.geox.ordering.OrderDetails;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends BaseBlackActivity {

    // View Objects
    private ImageView notification;
    private ListView listView;
    /**
     * Container of the empty-state views; only setUpEmptyItemsLayout makes it visible, and only
     * when the first page has no rows.
     */
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText;
    private TextView stateDescText;
    private Button sendButton;
    private ProgressBar progressBar;

    // Flags
    private boolean relatedLoading;

    // Helpers
    private Intent myIntent;
    /**
     * Holds the rows shown in the list. getData sets it from page 1 and loadMore then grows it in
     * place. Click positions and sendReadNotification index straight into its list, so it must be
     * set before any row can be tapped.
     */
    private NotificationItems items;
    /**
     * Null until the first non-empty page arrives; setAdapterList creates it once and afterwards
     * only calls restart on it.
     */
    private NotificationAdapter adapter;

    /**
     * Latest page returned by loadMore; its rows are appended to items and the object itself is
     * not read again.
     */
    private NotificationItems newleyItems;

    // Items
    private int page = 1;

    /**
     * initUI must run before getData, because getData and its callbacks use the progressBar and
     * list view that initControls looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(this);
        getData();

    }


    /**
     * Asks for the current page, which is 1 when called from onCreate. The request is made only
     * when a session token is present and Dialogs.isConnectedDialog returns true. Otherwise
     * nothing is fetched, and the empty-state layout is not shown either.
     */
    private void getData() {
        if (GlobalConstants.SessionToken != null && Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            // Getting the User Notifications through RetrofitClient
            RetrofitClient
                    .getInstance(getApplicationContext())
                    .getAPIWorker()
                    .getUserNotifications(page + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<NotificationItems>() {
                        @Override
                        public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                            // Check if there is an incoming Response
                            if (response.body() != null) {
                                // Assigning the Response Body To a model Object
                                items = response.body();
                                // A non-null body with a null or empty list falls to the
                                // empty-state layout; a null body is taken as a failure below.
                                if (items != null) {
                                    // Checking if there is at least 1 notification came
                                    if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
                                        // Calling A Method That sets the list Correctly
                                        setCorrectTimeZone(items);
                                        // Again Calling A Method That sets the list Correctly
                                        setAdapterList();
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        // Calling A method That Sets The UI For The Empty State
                                        setUpEmptyItemsLayout();
                                    }

                                }
                            } else {
                                // Passing null does no harm here because onFailure never reads the
                                // throwable.
                                onFailure(call, null);
                            }
                        }

                        // Any failure on the first page, or an error status, closes the whole
                        // screen rather than showing an error state.
                        @Override
                        public void onFailure(Call<NotificationItems> call, Throwable t) {
                            // If The Network Calling Failed
                            // hide the progressBar
                            progressBar.setVisibility(View.GONE);
                            // The finish the current Activity ==( Kill It )
                            finish();
                        }
                    });
        }
    }

    /**
     * Binds items to the list view. The first call builds the adapter and slides the list in, and
     * later calls hand the grown list to restart. The click listener is replaced on every call,
     * and each listener reads the current items at click time.
     */
    private void setAdapterList() {
        // Checking If The Adapter Is Existing or Not
        if (adapter == null) {
            // The Adapter not exists so create it with the new NotificationItems
            adapter = new NotificationAdapter(this, R.layout.notification_item, items.getNotificationList(), Notifications.this);
            // Again Adding the data to the ListView
            listView.setAdapter(adapter);
            // The slide-in plays only when the adapter is first created, so appending a page does
            // not animate the whole list again.
            YoYo.with(Techniques.SlideInUp).playOn(listView);
        } else {
            // The adapter already exists so restart it
            adapter.restart(items.getNotificationList());
        }
        // Assigning The List Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("position", i + " ");
                // The row is marked read in items, and the adapter restarted, before the next
                // screen is started.
                sendReadNotification(i);
                // Getting The Selected Item TypeId
                int typeId = items.getNotificationList().get(i).getTriggerTypeId();
                Log.e("typeId", typeId + " ");

                // Types 1 and 2 open MyPoints, types 3 to 5 open RewardsListActivity, and types
                // 12, 13 and 16 open OrderDetails with the trigger id. Any other type only marks
                // the row read and stays on this screen. For example, a type 13 row with trigger
                // id 57 starts OrderDetails with the extra "Id" set to "57".
                switch (typeId) {
                    case 1:
                        myIntent = new Intent(Notifications.this, MyPoints.class);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
                        // activity to the front of the task instead of stacking a new one.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 2:
                        myIntent = new Intent(Notifications.this, MyPoints.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 3:
                        myIntent = new Intent(Notifications.this, RewardsListActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 4:
                        myIntent = new Intent(Notifications.this, RewardsListActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 5:
                        myIntent = new Intent(Notifications.this, RewardsListActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 12:
                        myIntent = new Intent(Notifications.this, OrderDetails.class);
                        // The trigger id becomes a String by concatenation, so the extra under the
                        // key "Id" is stored as text, not as a number.
                        myIntent.putExtra("Id", items.getNotificationList().get(i).getTriggerId() + "");
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 13:
                        myIntent = new Intent(Notifications.this, OrderDetails.class);
                        myIntent.putExtra("Id", items.getNotificationList().get(i).getTriggerId() + "");
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                    case 16:
                        myIntent = new Intent(Notifications.this, OrderDetails.class);
                        myIntent.putExtra("Id", items.getNotificationList().get(i).getTriggerId() + "");
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                        break;
                }
            }
        });
    }


    // Class Methods
    private void initUI() {
        // Replaces the process-wide default handler for uncaught exceptions each time this screen
        // is created, so it covers more than this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), Notifications.class, "Notifications"));
        // The layout must be set before initControls, since every findViewById there searches this
        // content view.
        setContentView(R.layout.activity_notifications);
        initControls();
        initDrawableMenu();
        // toolbar and materialMenu are not declared in this class, so they are inherited from
        // BaseBlackActivity. The icon is set to an arrow, and its click below closes the screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Notifications_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);

        // Calling setColorFilter again replaces the filter set in initControls, so colorPrimary
        // from UiConstants is the tint that stays.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorPrimary, android.graphics.PorterDuff
                .Mode.MULTIPLY);
    }

    /**
     * Looks up every view field from the layout; it needs setContentView to have run already and
     * each id to exist in activity_notifications.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        listView = findViewById(R.id.notificationlistview);
        // Initializer For ProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);

        NetworkLayout = findViewById(R.id.NetworkLayout);
        circle = findViewById(R.id.circle);
        NetworkImage = findViewById(R.id.NetworkImage);
        stateText = findViewById(R.id.stateText);
        stateDescText = findViewById(R.id.stateDescText);
        sendButton = findViewById(R.id.sendButton);
    }

    /**
     * Fetches the next page and appends it. It is public, so it can be called from outside this
     * activity. While a request runs, relatedLoading makes further calls return at once. An empty
     * page leaves the flag set, so no later call makes a request again. Example: page is 2, the
     * call asks for 3, and page 3 comes back empty, so page stays 3 and every later call returns
     * at the guard.
     */
    public void loadMore() {

        if (relatedLoading) return;

        relatedLoading = true;

        // The page number moves forward before the request and back again when it fails, so the
        // next call asks for the same page.
        page++;
        // Showing Progress Bar
        progressBar.setVisibility(View.VISIBLE);
        // Getting The Next Page Of Notifications

        RetrofitClient
                .getInstance(getApplicationContext())
                .getAPIWorker()
                .getUserNotifications(page + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<NotificationItems>() {
                    @Override
                    public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                        // Check if response is coming or no
                        if (response.body() != null) {
                            newleyItems = response.body();
                            if (newleyItems != null) {
                                // A non-empty page goes through the date rewrite on its own, then
                                // is appended to the existing list, so each row is shifted once.
                                if (newleyItems.getNotificationList() != null && newleyItems.getNotificationList().size() >= 1) {
                                    // The flag is cleared before the rows are processed, so the
                                    // next page can be requested as soon as these rows are bound.
                                    relatedLoading = false;
                                    setCorrectTimeZone(newleyItems);
                                    // items must already hold page 1 from getData; a call made
                                    // before that response arrives would find items still null
                                    // here.
                                    items.getNotificationList().addAll(newleyItems.getNotificationList());
                                    // Running setAdapterList again restarts the adapter with the
                                    // grown list and attaches a fresh click listener.
                                    setAdapterList();
                                } else {
                                    // An empty page is taken as the end of the list: the flag
                                    // stays set, so the guard at the top blocks every later call.
                                    relatedLoading = true;
                                }
                                // Hiding The Progress Bar
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // As in getData, a missing body is routed to onFailure with no
                            // throwable.
                            onFailure(call, null);
                        }
                    }

                    // On failure, or an error status, the flag is cleared and the progress bar
                    // hidden, so the page is asked for again when the last rows are bound.
                    @Override
                    public void onFailure(Call<NotificationItems> call, Throwable t) {
                        page--;
                        relatedLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                });


    }

    /**
     * Marks the tapped row read in items at once and sends the row id to the server. Both
     * callbacks are empty, so a failed server update is not retried and the local read flag stays
     * set. adapter is non-null here, because rows can only be tapped after setAdapterList has
     * created it.
     */
    private void sendReadNotification(int position) {
        items.getNotificationList().get(position).setIsReaded(true);
        RetrofitClient
                .getInstance(getApplicationContext())
                .getAPIWorker()
                .updateNotificationStatus(items.getNotificationList().get(position).getId() + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {

                    }
                });
        adapter.restart(items.getNotificationList());
    }

    /**
     * Only delegates to the superclass; nothing is saved or reloaded when the screen pauses or
     * resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses each creation date as local time, adds the device offset, minutes included, and stores
     * the formatted result back into the item.
     */
    private void setCorrectTimeZone(NotificationItems items) {

        // kk is the hour field running 1 to 24. The pattern matches the creation date once its "T"
        // separator has been replaced by a space.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        long time = 0;
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken for the current instant, not for the notification's, so a row from
        // before a daylight-saving change is shifted by today's offset. With a device offset of +3
        // hours, 10,800,000 ms is added to the parsed time.
        Date date = new Date();
        if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
            for (int i = 0; i < items.getNotificationList().size(); i++) {

                String creationDate = items.getNotificationList().get(i).getCreationDate().replace("T", " ");
                try {
                    // dateFormat uses the device's default time zone, so the text is read as local
                    // time before the offset is added on top.
                    Date mDate = dateFormat.parse(creationDate.trim());
                    time = mDate.getTime();
                    int offset = timeZone.getOffset(date.getTime());
                    // Adding The TimeZone offset
                    time = time + offset;
                } catch (ParseException e) {
                    // An unparseable date is replaced with the current time, so that row shows the
                    // moment this method ran.
                    time = System.currentTimeMillis();
                }
                // The shifted milliseconds go to UtilityHelper.convertDate as a decimal string,
                // with the same pattern used for parsing. The result overwrites the item's
                // creation date in place.
                String finalDate = UtilityHelper.convertDate(String.valueOf(time), "yyyy-MM-dd kk:mm:ss");
                items.getNotificationList().get(i).setCreationDate(finalDate);
            }
        }

    }


    /**
     * Shows the empty-state layout and fades its parts in one after another: the circle at 250 ms,
     * the image at 750 ms, and both texts together at 1000 ms.
     */
    private void setUpEmptyItemsLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_notifications);
        stateText.setText(getResources().getString(R.string.Notifications_st));
        stateDescText.setText(getResources().getString(R.string.NotificationEmpty_st));

        // Each view is made visible only inside its delayed runnable, right before its animation
        // plays.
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
     * Wrapping the base context with ViewPumpContextWrapper lets ViewPump intercept view inflation
     * for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
