/*
 * Fetches one order by the string id from the intent and renders it into fixed views plus one
 * inflated row per order line. onCreate binds the views, sets up the toolbar and then calls
 * getOrderDetails. The Retrofit callback stores the reply in items and only then calls
 * setOrderData, which reads that field through setStatus, setAmount and setCorrectDate. A Handler
 * posts a 7000 ms runnable with the request, and both callbacks remove it before hiding the
 * spinner.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.BaseBlackActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.items.OrderDetailItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen showing one order: number, date, status, where it goes (delivery address or pick-up
 * branch), its lines with their options and prices, and the totals. It is opened from the order
 * history, from a notification and from an order push, each passing the order id as "Id".
 */
public class OrderDetails extends BaseBlackActivity {
    //UI
    private ImageView notification, statusImage;
    private TextView orderNumberTxt, orderDateTxt, orderStatusTxt, deliveryMethodTxt, deliveryPlaceTxt,
            instructionsTxt, subTotal, taxTotal, delivery, orderTotal;
    private LinearLayout instructionsLayout, orderItemsLayout;
    private ProgressBar progressBar;
    /**
     * Created while the activity is built on the main thread, so the timeout runnable also runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Hides the spinner if no response has cancelled it within the 7000 ms delay posted with the
     * request.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    // Variables
    private String orderId;
    /**
     * Set only from a successful reply and read by setOrderData; null until then.
     */
    private OrderDetailItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions, so from here on a
        // crash on any thread goes to CustomExceptionHandler with this screen named.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(OrderDetails.this, OrderDetails.class, "OrderDetails"));
        setContentView(R.layout.activity_order_details);
        // Called before getOrderDetails, whose request passes GlobalConstants.AccessToken and
        // GlobalConstants.UserLanguageValue.
        UtilityHelper.getTokens(this);
        // Read as a String, so senders must put the id as a String extra; a missing extra or one
        // of another type leaves orderId null.
        orderId = getIntent().getStringExtra(UiConstants.Ordering.Id);
        // Must run before the spinner tint and the notification call below, which would otherwise
        // hit null views.
        initControls();
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        initDrawableMenu();
        // The toolbar icon becomes an arrow, and its click just finishes this screen, returning to
        // whichever one opened it.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OrderDetails_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);

        getOrderDetails();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        progressBar = findViewById(R.id.progressBar);
        statusImage = findViewById(R.id.statusImage);
        orderNumberTxt = findViewById(R.id.orderNumberTxt);
        orderDateTxt = findViewById(R.id.orderDateTxt);
        orderStatusTxt = findViewById(R.id.orderStatusTxt);
        deliveryMethodTxt = findViewById(R.id.deliveryMethodTxt);
        deliveryPlaceTxt = findViewById(R.id.deliveryPlaceTxt);
        instructionsLayout = findViewById(R.id.instructionsLayout);
        instructionsTxt = findViewById(R.id.instructionsTxt);
        orderItemsLayout = findViewById(R.id.orderItemsLayout);
        subTotal = findViewById(R.id.subTotal);
        taxTotal = findViewById(R.id.taxTotal);
        delivery = findViewById(R.id.delivery);
        orderTotal = findViewById(R.id.orderTotal);
    }

    /**
     * Offline, the connection dialog is shown and the screen stays empty.
     */
    private void getOrderDetails() {
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // The same Runnable instance is posted each time, so removeCallbacks in either
            // callback cancels exactly this post.
            handler.postDelayed(runnable, 7000);
            // enqueue runs the call off the main thread, and Retrofit on Android delivers both
            // callbacks on the main thread, so they can touch the views directly.
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderDetails(orderId, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                    // Cancelled first so the pending timeout cannot run after the reply has
                    // already hidden the spinner.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // body() is null for a non-2xx reply, and IsSucceeded is null when the key is
                    // absent, so both are checked before the Boolean is unboxed; every other case
                    // shows the generic error toast.
                    if (response.body() != null && response.body().getIsSucceeded() != null && response.body().getIsSucceeded()) {
                        // Stored before setOrderData, which reads the field rather than taking a
                        // parameter.
                        items = response.body();
                        setOrderData();
                    } else {
                        UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }

                @Override
                public void onFailure(Call<OrderDetailItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // getMessage can be null; appending a space still gives a printable string.
                    Log.e("onFailure", t.getMessage() + " ");
                    UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void setOrderData() {
        // Every amount below is prefixed with this unit; a missing currency leaves only the
        // leading space.
        String unit = items.getCurrencyDisplayName() != null ? items.getCurrencyDisplayName() : "";
        orderNumberTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + items.getId());
        orderDateTxt.setText(setCorrectDate(items.getCreationDate()));
        // A missing status becomes 0, which setStatus matches to no case, so icon and label stay
        // empty.
        setStatus(items.getStatusID() != null ? items.getStatusID() : 0);

        // Method 1 is delivery to the shipping address and 2 is pick-up at the branch, as in the
        // order body CheckOutOrder sends.
        if (items.getOrderDeliveryMethod() != null && items.getOrderDeliveryMethod() == 2) {
            deliveryMethodTxt.setText(getResources().getString(R.string.PickUp_st));
            deliveryPlaceTxt.setText(items.getBranchName() != null ? items.getBranchName() : "");
        } else {
            // Any other method value, null included, falls through to delivery.
            deliveryMethodTxt.setText(getResources().getString(R.string.Delivery_st));
            deliveryPlaceTxt.setText(items.getShippingAddress() != null ? items.getShippingAddress() : "");
        }

        // Whitespace-only instructions count as none and hide the whole block.
        if (items.getSpecialInstructions() != null && !items.getSpecialInstructions().trim().isEmpty()) {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsTxt.setText(items.getSpecialInstructions());
        } else {
            instructionsLayout.setVisibility(View.GONE);
        }

        // One row per order line, each with its chosen options and line total.
        orderItemsLayout.removeAllViews();
        // removeAllViews above clears rows from any earlier call, and a null list then leaves the
        // section empty.
        if (items.getOrderItems() != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < items.getOrderItems().size(); i++) {
                OrderDetailItems.OrderItem orderItem = items.getOrderItems().get(i);
                // Inflated with the container as parent but not attached, so the row gets the
                // container's layout params and is added once by addView below.
                View row = inflater.inflate(R.layout.order_details_item, orderItemsLayout, false);
                ImageView itemImage = row.findViewById(R.id.orderDetailsItemImage);
                TextView itemName = row.findViewById(R.id.orderDetailsItemName);
                TextView itemOptions = row.findViewById(R.id.orderDetailsItemOptions);
                TextView itemQuantity = row.findViewById(R.id.orderDetailsItemQuantity);
                TextView itemPrice = row.findViewById(R.id.orderDetailsItemPrice);

                itemName.setText(orderItem.getItemName());
                // A missing quantity shows as "x 1".
                itemQuantity.setText("x " + (orderItem.getQuantity() != null ? orderItem.getQuantity() : 1));
                // Note the null branch yields the int 0, shown as "0", while a present price goes
                // through UtilityHelper.round with 2.
                itemPrice.setText(unit + " " + (orderItem.getPrice() != null ? UtilityHelper.round(orderItem.getPrice(), 2) : 0));

                // Options read "name (unit price)", or just the name when the option is free; the
                // line's own special request follows on a new line.
                StringBuilder options = new StringBuilder();
                if (orderItem.getOrderItemOptions() != null) {
                    for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                        OrderDetailItems.OrderItemOption option = orderItem.getOrderItemOptions().get(j);
                        if (options.length() > 0)
                            options.append(", ");
                        options.append(option.getName());
                        // Free options carry no price: with unit USD, options Cheese at 0 and
                        // Bacon at 1.5 read "Cheese, Bacon (USD 1.5)".
                        if (option.getPrice() != null && option.getPrice() > 0)
                            options.append(" (").append(unit).append(" ").append(UtilityHelper.round(option.getPrice(), 2)).append(")");
                    }
                }
                // The newline is added only when options precede it, so a line with instructions
                // alone starts without a blank line.
                if (orderItem.getSpecialInstructions() != null && !orderItem.getSpecialInstructions().trim().isEmpty()) {
                    if (options.length() > 0)
                        options.append("\n");
                    options.append(orderItem.getSpecialInstructions());
                }
                if (options.length() > 0) {
                    itemOptions.setVisibility(View.VISIBLE);
                    itemOptions.setText(options.toString());
                } else {
                    itemOptions.setVisibility(View.GONE);
                }

                // With no image URL the row keeps its layout's default image; rows are inflated
                // fresh on every call, so no earlier image can linger.
                if (orderItem.getImageUrl() != null && !orderItem.getImageUrl().isEmpty()) {
                    Picasso.get().load(orderItem.getImageUrl()).placeholder(R.drawable.place_holder).fit().centerCrop().into(itemImage);
                }
                orderItemsLayout.addView(row);
            }
        }

        // Each total goes through setAmount, so a missing value shows as "USD 0.0" with unit USD.
        subTotal.setText(unit + " " + setAmount(items.getSubTotal()));
        taxTotal.setText(unit + " " + setAmount(items.getTax()));
        // A zero delivery fee is shown as free, as on the checkout screen.
        if (items.getDeliveryFees() == null || items.getDeliveryFees() == 0) {
            // Text colour is set in both branches, so each call leaves colour and text in step.
            delivery.setText(getResources().getString(R.string.Free_st));
            delivery.setTextColor(getResources().getColor(R.color.redColor));
        } else {
            delivery.setText(unit + " " + setAmount(items.getDeliveryFees()));
            delivery.setTextColor(getResources().getColor(R.color.gray));
        }
        orderTotal.setText(unit + " " + setAmount(items.getTotalPrice()));
    }

    /**
     * Returns a primitive double, so a null amount becomes 0.0 and any other value is passed
     * through UtilityHelper.round with 2.
     */
    private double setAmount(Double amount) {
        return amount != null ? UtilityHelper.round(amount, 2) : 0;
    }

    /**
     * Status IDs 1 to 6 use the same icons and labels as the order history rows. Any other value
     * leaves both empty.
     */
    private void setStatus(int statusId) {
        // No default branch, so values outside 1 to 6 change neither the icon nor the label.
        switch (statusId) {
            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForReview_st));
                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.Approved_st));
                break;
            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.OrderInKitchen_st));
                break;
            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.OrderReadyForDelivery_st));
                break;
            case 5:
                Picasso.get().load(R.drawable.canceled).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));
                break;
            case 6:
                Picasso.get().load(R.drawable.closed).into(statusImage);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;
        }
    }

    /**
     * Formats the server date, e.g. "2019-05-01T12:30:00", as date and clock time, shifted by the
     * device's UTC offset, minutes included, like the history rows. A missing date gives an empty
     * string and a bad one the current time.
     */
    private String setCorrectDate(String creationDate) {
        long finalTime;
        int timeZone;
        // kk reads hours 1 to 24, and parsing uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date dNow = new Date();
        if (creationDate != null) {
            try {
                // Trace: "2019-05-01T12:30:00" becomes "2019-05-01 12:30:00" and is parsed as
                // 12:30 device time; on a device at UTC+3 the 10,800,000 ms offset is then added,
                // so the result stands for 15:30 device time.
                finalTime = sdf.parse(creationDate.replace("T", " ").trim()).getTime();
                // getOffset includes daylight saving, taken for the current instant dNow.
                timeZone = tz.getOffset(dNow.getTime());
                finalTime = finalTime + timeZone;
            } catch (ParseException e) {
                finalTime = System.currentTimeMillis();
            }
            // The epoch milliseconds go to UtilityHelper.convertDate as a decimal string, together
            // with the display pattern.
            return UtilityHelper.convertDate("" + finalTime, "yyyy-MMM-dd h:mm a");
        } else {
            return "";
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
        // Wrapping the base context lets ViewPump intercept each view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
