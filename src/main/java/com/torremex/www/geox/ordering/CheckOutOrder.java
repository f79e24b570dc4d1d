/*
 * Runs the order checkout screen. It first fetches the order setup data (tax, base delivery fee,
 * delivery price tiers and an order price limit) from the server. Only then does it read the saved
 * basket from the local database through the DataBaseAble callbacks. It lists the basket items
 * above a footer that holds the totals, the delivery or pick-up choice, the address spinner and
 * the special instructions. The screen fields items, orderSetupItems, addressId, deliveryResponse
 * and price are shared by the pricing, validation and request-building steps. On checkout the
 * basket is validated, sent as one JSON order, and cleared locally on success.
 */
package com.torremex.www.geox.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.geox.BaseActivity;
import com.torremex.www.geox.CompleteProfile;
import com.torremex.www.geox.ImageActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.database.DataBaseAdapter;
import com.torremex.www.geox.items.AddressItems;
import com.torremex.www.geox.items.Basket;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own DataBaseAble, so basket reads land in GetApp_db and basket writes land in
 * SetApp_db. It is also the OrderAdapter row listener for deleting an item and opening its image.
 */
public class CheckOutOrder extends BaseActivity implements DataBaseAble ,OrderAdapter.OnCustomListClicked{
    //UI
    private ImageView notification, basket;
    private ListView listviewCheckOut;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * The handler runs on the main thread, so the timeout runnable and the delayed dialog
     * dismissal can touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Timeout for a checkout request, posted 10 seconds after the loading dialog is shown. Every
     * response and failure path removes it first, so it only fires when the server has not
     * answered in time.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CheckOutOrder.this, "Something went wrong please try again later");
            } else {
                finish();
            }
        }
    };
    // Variables
    private WeakReference<Context> weakContext;
    private DataBaseAdapter db;
    /**
     * Request code for the write that empties the basket. SetApp_db does not react to it, unlike
     * code 10.
     */
    private int deleteFromDataBase = 100;
    private Basket items;
    private OrderAdapter adapter;
    private Button checkOutMainButton, cancelMainButton;
    private LinearLayout bottomLayout;
    private MaterialDialog loading;
    private TextView subTotal, tax, taxTotal, orderTotal, addressTxt, delivery;
    private LinearLayout addNewAddress, addressLayout, branchesLayout;
    private AppCompatRadioButton deliveryRadioButton, pickUpRadioButton;
    private RadioGroup deliveryMethodRadioGroup;
    private EditText instructionsEditText;
    private RelativeLayout deliveryLayout;
    private MaterialSpinner addressSpinner;
    private ArrayAdapter<String> addressAdapter;


    /**
     * Spinner labels. Index 0 is always the prompt string, so spinner position n maps to address n
     * - 1.
     */
    private ArrayList<String> addressNames = new ArrayList<>();
    /**
     * An empty addressId means no address is chosen. branchId starts as "5" and is not changed
     * anywhere in this class, so every pick-up order sends that branch.
     */
    private String addressId = "", branchId = "5";
    /**
     * price is scratch state that calculateItemsPrice rewrites several times. After a run with
     * items, it holds the taxed subtotal, which the radio-button listener reads. deliveryResponse
     * is the delivery fee currently applied, and 0 means free.
     */
    private double price= 0, total = 0, taxResponse, deliveryResponse;
    /**
     * Request code for AddNewAddress. onActivityResult matches on it to reload the addresses.
     */
    private int addNewAddressFlag = 17;

    private ApiHelper apiHelper;
    private OrderSetupItems orderSetupItems;
    private Type listType;
    private AddressItems addressItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initUI, because initUI builds ApiHelper from weakContext.get().
        weakContext = new WeakReference<Context>(this);
        initUI();
        db = new DataBaseAdapter();
        // With no connection neither the setup request nor the button listeners are set up, so the
        // screen stays on its progress bar.
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, true)) {
            getSetupData();
            setEvents();
        }

    }

    /**
     * Wires the footer-independent buttons. It runs only after the connectivity check in onCreate
     * passes.
     */
    private void setEvents() {
        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the setup data and the basket are here the screen is still loading.
                if (orderSetupItems == null || items == null)
                    return;
                // This local total shadows the field. It sums only items flagged for the price
                // limitation, untaxed. For example, with a limit of 500 and flagged items of 300
                // and 250, the sum is 550, so the limit dialog shows instead of checkout.
                double total = 0;
                for (int i = 0; i < items.getBasketItems().size(); i++) {
                    if (items.getBasketItems().get(i).getItemIncludedInTotalPriceLimitation().equals("true"))
                       total += Double.parseDouble(items.getBasketItems().get(i).getItemTotalPrice());
                }
                if (total > orderSetupItems.getOrderTotalPriceLimitation()) {
                    // The limit dialog takes its currency unit from the first basket item. The
                    // basket is known to be non-empty here only if the loop above found at least
                    // one flagged item.
                    Dialogs.limitedAmount(CheckOutOrder.this, orderSetupItems.getOrderTotalPriceLimitation(),
                            items.getBasketItems().get(0).getItemPriceUnit());
                } else {
                    countinueToCheckOut();
                }
            }
        });
        // Cancelling empties the stored basket and closes the screen, but only after the user
        // confirms in the dialog.
        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.oK_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteOrderFromDataBase();
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();

                            }
                        })
                        .show();
            }
        });
        // Returns through onActivityResult with addNewAddressFlag. A RESULT_OK there refetches the
        // addresses and selects the first real one.
        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivityForResult(new Intent(CheckOutOrder.this, AddNewAddress.class), addNewAddressFlag);
            }
        });
    }
    /**
     * Clears the basket by writing an object with an empty BasketItems array rather than deleting
     * the key. A later read therefore still parses into a Basket with an empty list. A
     * JSONException is swallowed, leaving the basket as it was.
     */
    private void deleteOrderFromDataBase() {
        JSONObject emptyBasket;
        try {
            emptyBasket = new JSONObject();
            emptyBasket.put("BasketItems", new JSONArray());
            // Uses request code 100, which SetApp_db ignores, so this write alone does not refresh
            // the list. Callers that need a refresh issue their own GetApp.
            db.SetApp("Basket", emptyBasket.toString(), deleteFromDataBase, CheckOutOrder.this,
                    apiHelper.App, apiHelper.Cache);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the order JSON from the basket, the instructions field and the delivery choice, and
     * wraps it as an application/json request body. Every value is written as a string through ""
     * + concatenation. It returns null if any put throws JSONException.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject checkOut = new JSONObject();
        JSONArray orderItems = null;
        JSONArray productOptions = null;

        try {
            orderItems = new JSONArray();
            productOptions = new JSONArray();
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                JSONObject orderItem = new JSONObject();
                // One order item per basket entry, carrying the category, brand, item, quantity,
                // price and per-item instructions.
                orderItem.put( "CategoryId", "" + items.getBasketItems().get(i).getItemCategoryId());

                orderItem.put( "BrandId", "" + items.getBasketItems().get(i).getItemBrandId());
                orderItem.put( "ItemID", "" + items.getBasketItems().get(i).getItemId());
                orderItem.put("Quantity", "" + items.getBasketItems().get(i).getItemQuantity());
                orderItem.put( "PriceId", "" + items.getBasketItems().get(i).getItemPriceId());
                orderItem.put("SpecialInstructions", "" + items.getBasketItems().get(i).getItemInstructions());

                JSONArray orderItemOptions = new JSONArray();
                JSONObject orderItemOption = new JSONObject();
                // One entry per stored option. Items whose HasOptions is not "true" still get one
                // entry per option, with all three fields as empty strings. An item with no
                // options gets an empty OrderItemOptions array.
                for (int j = 0; j < items.getBasketItems().get(i).getItemOptions().size(); j++) {
                    orderItemOption = new JSONObject();
                    // OptionId takes the option's parent id and ProductOptionItemId takes the
                    // option's own id. Each option is always sent with quantity "1".
                    if (items.getBasketItems().get(i).getHasOptions().equals("true")) {
                        Log.e("true", "true");
                        orderItemOption.put("OptionId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionParentId());
                        orderItemOption.put("ProductOptionItemId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionId());
                        orderItemOption.put("Quantity", "1");
                        orderItemOptions.put(orderItemOption);
                    } else {
                        Log.e("false", "false");
                        orderItemOption.put("OptionId", "");
                        orderItemOption.put("ProductOptionItemId", "");
                        orderItemOption.put("Quantity", "");
                        orderItemOptions.put(orderItemOption);
                    }
                }
                orderItem.put("OrderItemOptions", orderItemOptions);
                orderItems.put(orderItem);


            }
            checkOut.put("OrderItems", orderItems);
            checkOut.put("SpecialInstructions", "" +instructionsEditText.getText().toString());
            checkOut.put("PaymentsType", "1");
            // Delivery orders are method "1" and carry the chosen address id. Pick-up orders are
            // method "2" and carry branchId. The unused key is omitted entirely rather than sent
            // empty.
            if (deliveryRadioButton.isChecked()) {
                checkOut.put("OrderDeliveryMethod", "1");
                checkOut.put("ShippingAddressId", "" +addressId);
            } else {
                checkOut.put("OrderDeliveryMethod", "2");
                checkOut.put("BranchId", "" +branchId);

            }
            Log.e("JSON", checkOut.toString());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), checkOut.toString());
        } catch (JSONException e) {
            Log.e("JSONException", e.toString() + " ");

        }
        // Reached only after a JSONException. The null body is still passed to the order call by
        // countinueToCheckOut.
        return null;
    }

    /**
     * Returns true only when checkout may proceed. Each failing rule shows its own dialog, and
     * that dialog steers the user to the missing input. The checks run in order: connectivity,
     * then a non-empty basket, then delivery data or a branch.
     */
    private boolean ValidateCheckOut() {
        if (!Dialogs.isConnectedDialog(CheckOutOrder.this, false)) {
            return false;
        }
        // This dereferences items, so the caller must already have loaded the basket. The checkout
        // button guarantees that by returning early while items is null.
        if (items.getBasketItems() == null) {
            noItemsDialog();
            return false;
        }
        if (items.getBasketItems().size() < 1) {
            noItemsDialog();
            return false;
        }
        if (deliveryRadioButton.isChecked()) {
            // addressItems stays null until getUserAddress succeeds.
            if (addressItems == null || addressItems.getAddresses() == null) {
                noAddressDialog();
                return false;
            }
            if (addressItems.getAddresses().size() < 1) {
                noAddressDialog();
                return false;
            }
            // Addresses may be loaded yet none chosen when the spinner sits on its prompt at index
            // 0.
            if (addressId.matches("")) {
                AddressIdIsEmpty();
                return false;
            }

        } else {
            // branchId is non-empty from the start, so this branch passes unless branchId is
            // cleared elsewhere.
            if (branchId.matches("")) {
                noBranchesDialog();
                return false;
            }
        }
        return true;
    }

    private void noItemsDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * Shown when addresses exist but none is selected. It points the user at the address spinner.
     */
    private void AddressIdIsEmpty() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The footer sits right after the items, at index equal to the item count,
                        // so this scrolls the address spinner into view before shaking it.
                        listviewCheckOut.smoothScrollToPosition(items.getBasketItems().size());
                        YoYo.with(Techniques.Shake)
                                .playOn(addressSpinner);
                    }
                })
                .show();
    }

    /**
     * Shown when the user has no saved address. Confirming opens the add-address screen directly.
     */
    private void noAddressDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(getResources().getString(R.string.EmptyAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Reuses the add-address click handler, so the result comes back through
                        // onActivityResult with addNewAddressFlag.
                        addNewAddress.performClick();

                    }
                })
                .show();
    }

    /**
     * Shown when no branch is set for pick-up. It shakes the branch area to draw attention.
     */
    private void noBranchesDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBranch_st))
                .content(getResources().getString(R.string.EmptyBranchDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake)
                                .playOn(branchesLayout);

                    }
                })
                .show();
    }

    //************************************************** Init UI ************************************************
    private void initUI() {
        // Builds the layout, toolbar and list footer, and attaches the footer listeners. It must
        // run before any data arrives, because GetApp_db and calculateItemsPrice write into the
        // footer views found here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide default handler for uncaught exceptions, so it affects crashes
        // on every thread, not only in this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), CompleteProfile.class, "CheckOutOrder"));
        setContentView(R.layout.activity_check_out_order);
        apiHelper = new ApiHelper(weakContext.get());
        // initControls has to run first, because progressBar, toolbar, notification and basket are
        // null until it finds them.
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Order_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The totals, delivery choice, address spinner and instructions live in a list footer.
        // They therefore scroll with the items instead of staying fixed on screen.
        View footer = layoutInflaterAndroid.inflate(R.layout.order_footer, null, false);
        listviewCheckOut.addFooterView(footer);
        subTotal = footer.findViewById(R.id.subTotal);
        delivery = footer.findViewById(R.id.delivery);
        deliveryLayout = footer.findViewById(R.id.deliveryLayout);
        tax = footer.findViewById(R.id.tax);
        taxTotal = footer.findViewById(R.id.taxTotal);
        orderTotal = footer.findViewById(R.id.orderTotal);
        addNewAddress = footer.findViewById(R.id.addNewAddress);
        addressSpinner = footer.findViewById(R.id.addressSpinner);
        addressTxt = footer.findViewById(R.id.addressTxt);
        deliveryMethodRadioGroup = footer.findViewById(R.id.deliveryMethodRadioGroup);
        deliveryRadioButton = footer.findViewById(R.id.deliveryRadioButton);
        pickUpRadioButton = footer.findViewById(R.id.pickUpRadioButton);
        addressLayout = footer.findViewById(R.id.addressLayout);
        branchesLayout = footer.findViewById(R.id.branchesLayout);
        instructionsEditText= footer.findViewById(R.id.instructionsEditText);
        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);

        // Switching the delivery method recomputes the fee and the totals. orderSetupItems must be
        // non-null by the time the user can switch.
        deliveryMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.deliveryRadioButton:
                        // With no address chosen, the base fee applies unless the taxed subtotal
                        // in price falls in a tier. A tier matches when from <= price < to, and
                        // the last matching tier wins. With tiers [0, 20) at 3 and [20, 1000) at
                        // 0, a taxed subtotal of 17.98 gives a fee of 3.
                        if (addressId.matches("")) {
                            deliveryResponse = orderSetupItems.getDeliveryFees();
                            if (orderSetupItems.getDeliveryFeesPrices() != null) {
                                for (int i = 0; i < orderSetupItems.getDeliveryFeesPrices().size(); i++) {
                                    if (price >= orderSetupItems.getDeliveryFeesPrices().get(i).getFromValue() &&
                                            price < orderSetupItems.getDeliveryFeesPrices().get(i).getToValue()) {
                                        deliveryResponse = orderSetupItems.getDeliveryFeesPrices().get(i).getPrice();
                                    }
                                }
                            }
                        }
                        addressLayout.setVisibility(View.VISIBLE);
                        branchesLayout.setVisibility(View.GONE);
                        calculateItemsPrice();
                        break;
                    // Pick-up resets the spinner to its prompt and hides the address area.
                    // calculateItemsPrice then forces the fee to 0 because the delivery button is
                    // unchecked.
                    case R.id.pickUpRadioButton:
                        addressSpinner.setSelection(0);
                        addressLayout.setVisibility(View.GONE);
                        branchesLayout.setVisibility(View.GONE);
                        calculateItemsPrice();
                        break;
                }
            }
        });
        // Taps on the instructions field open an input dialog. The entered text is copied back
        // into the field, which setCheckOutEntity later reads.
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st)
                        .widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .input(R.string.SpecialRequestCheckOut_st, 0, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                instructionsEditText.setText(input);
                            }
                        }).show();
            }
        });
    }
    /**
     * Looks up the activity-level views. The footer views are looked up separately in initUI after
     * inflation.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        // In normal transcript mode the list scrolls to the bottom on data changes only if the
        // last row was already visible.
        listviewCheckOut.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Creates the list adapter once and afterwards only restarts it with the new basket list, so
     * the footer and scroll state stay attached to the same adapter. Every basket load ends with a
     * full price recalculation.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderAdapter(this, R.layout.order_items, (ArrayList<Basket.BasketItem>) items.getBasketItems());
            listviewCheckOut.setAdapter(adapter);
        } else {
            adapter.restart((ArrayList<Basket.BasketItem>) items.getBasketItems());
        }
        // The listener is set again on each refresh. The adapter therefore reports delete and
        // image taps on the current items list, whose positions follow the brand-sorted order.
        adapter.setListener(this);
        calculateItemsPrice();
    }

    /**
     * Receives every basket read issued with this activity as the callback: after setup data, on
     * resume, after a deletion and after a successful order. A null value means nothing is stored
     * and shows the empty state.
     */
    @Override
    public void GetApp_db(String key, String value, int requestCode) {
        if (value != null) {
            listviewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            listType = new TypeToken<Basket>() {
            }.getType();
            items = GlobalConstants.gson.fromJson("" + value, listType);
            // Sorts by brand id ignoring case, so items of the same brand sit next to each other.
            // Adapter positions refer to this sorted order, not the stored order.
            Collections.sort(items.getBasketItems(), new Comparator<Basket.BasketItem>() {
                @Override
                public int compare(Basket.BasketItem item1, Basket.BasketItem item2) {
                    return item1.getItemBrandId().compareToIgnoreCase(item2.getItemBrandId());
                }
            });
            // This must come before the tax label. setAdapterList calls calculateItemsPrice, which
            // is what loads taxResponse from the setup data.
            setAdapterList();
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                // The tax rate is shown as a whole percentage, and the cast truncates instead of
                // rounding. A rate of 0.25 shows as "(25%)".
                tax.setText("(" + (int) (taxResponse * 100) + "%)");
            } else {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listviewCheckOut.setVisibility(View.GONE);
            }
        } else {
            listviewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void GetCache_db(String key, String value, int requestCode) {

    }

    /**
     * Only request code 10, the write made by deleteFromBasket, triggers a reload. The reload
     * re-reads the basket so the list and totals reflect the deletion.
     */
    @Override
    public void SetApp_db(String key, int requestCode) {
        if (requestCode == 10) {
            db.GetApp("Basket", 0, CheckOutOrder.this,
                    apiHelper.App, apiHelper.Cache);
        }
    }

    @Override
    public void SetCache_db(String key, int requestCode) {

    }


    //************************************************** Request Server ************************************************
    private void getSetupData() {
        // Fetches the order setup data with the current access token and language. The basket is
        // read only once this succeeds, because pricing dereferences orderSetupItems. A network
        // failure closes the screen, while a response with an empty body leaves it on the progress
        // bar.
        Call<OrderSetupItems> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderSetupData(
                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
        call.enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                Log.e("Order =", new Gson().toJson(response.body()));
                if (response.body() != null) {
                    orderSetupItems = response.body();
                    if (orderSetupItems!=null) {
                        db.GetApp("Basket", 0, CheckOutOrder.this,
                                apiHelper.App, apiHelper.Cache);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                finish();
            }
        });
    }


    /**
     * On resume, addresses are fetched only if they were never loaded successfully. The basket is
     * re-read only once setup data exists, which keeps the first read tied to getSetupData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (addressItems == null) {
            getUserAddress(false);
        }
        if (orderSetupItems != null) {
           db.GetApp("Basket", 0, CheckOutOrder.this,
                    apiHelper.App, apiHelper.Cache);
        }
    }

    /**
     * Loads the user's addresses into the spinner. With refreshAdapter true, as after a newly
     * added address, it selects position 1, the first real address after the prompt. A failed call
     * is only logged, leaving addressItems null so validation reports no address.
     */
    private void getUserAddress(final boolean refreshAdapter) {
        Call<AddressItems> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getUserAddresses(
                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
        call.enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                Log.e("onResponse", new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                if (response.body() != null) {
                    addressItems = response.body();
                    // addressItems is kept even when the server reports failure. Because it is
                    // then non-null, onResume will not fetch again.
                    if (addressItems != null && addressItems.getIsSucceeded()) {
                        setAddressAdapterList();
                        if (refreshAdapter) {
                            addressSpinner.setSelection(1);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
            }
        });
    }

    /**
     * Rebuilds the spinner from the loaded addresses, with the prompt string inserted at index 0.
     * It does nothing when the address list is null.
     */
    private void setAddressAdapterList() {
        if (addressItems.getAddresses() != null) {
            if (addressNames != null) {
                addressNames.clear();
            }
            int addressCount = addressItems.getAddresses().size();
            for (int i = 0; i < addressCount; i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            addressNames.add(0, getResources().getString(R.string.Address_st));
            addressAdapter = setSpinner(CheckOutOrder.this, addressNames, addressSpinner);
            // Selecting the prompt, or a position of -1, clears the address and restores the base
            // delivery fee. Selecting a real address applies that address's own delivery fee,
            // which calculateItemsPrice keeps because addressId is then non-empty.
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == -1) {
                        addressId = "";
                        addressTxt.setText("");
                        if (orderSetupItems!=null) {
                            deliveryResponse = orderSetupItems.getDeliveryFees();
                        }
                        calculateItemsPrice();
                    } else if (i == 0) {
                        addressId = "";
                        addressTxt.setText("");
                        if (orderSetupItems!=null) {
                            deliveryResponse = orderSetupItems.getDeliveryFees();
                        }
                        calculateItemsPrice();
                    } else if (addressItems.getAddresses() != null) {
                        // The selected position is shifted down by one to skip the prompt.
                        // Position 2, for example, reads addresses[1].
                        addressId = "" + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getId();
                        addressTxt.setText(addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getCityName() + " , "+
                                addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress());
                        deliveryResponse = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getDeliveryFees();
                        Log.e("Address","deliveryResponse = "+deliveryResponse);
                        calculateItemsPrice();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    addressId = "";
                    addressTxt.setText("");
                    if (orderSetupItems!=null) {
                        deliveryResponse = orderSetupItems.getDeliveryFees();
                    }
                    calculateItemsPrice();
                }
            });
        }
    }

    /**
     * Attaches a new string adapter with the app's spinner layouts and clears any error shown on
     * the spinner.
     */
    private ArrayAdapter<String> setSpinner(Activity context, ArrayList<String> names, MaterialSpinner spinner) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item,
                names);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setError(null);
        return arrayAdapter;
    }

    /**
     * Row delete callback. After confirmation it deletes by the item's unique id rather than its
     * position, since the stored basket is not in the sorted display order.
     */
    @Override
    public void OnClickDeleteFromBasket(final int position) {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteFromBasket(items.getBasketItems().get(position).getItemUniqueId());
                    }
                })
                .show();

    }


    /**
     * Opens the item's image full screen only when it has a non-empty URL. FromCheckOut is passed
     * as true to the image screen.
     */
    @Override
    public void OnClickProductImage(View view, int position) {
        if (items.getBasketItems().get(position).getItemURL() != null
                && !items.getBasketItems().get(position).getItemURL().isEmpty()) {
            Intent intent = new Intent(CheckOutOrder.this, ImageActivity.class);
            intent.putExtra("Title", items.getBasketItems().get(position).getItemName());
            intent.putExtra("ImageURL", items.getBasketItems().get(position).getItemURL());
            intent.putExtra("FromCheckOut", true);
            // Shared-element transitions exist only from Lollipop on. The tapped view is matched
            // to the image screen by the transition name "image".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image");
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }

    }


    /**
     * Re-reads the stored basket JSON and drops entries whose ItemUniqueId equals the given id. It
     * writes the result back with request code 10, and SetApp_db answers that by reloading the
     * list. The read uses a separate callback so it does not trigger GetApp_db's display logic.
     */
    private void deleteFromBasket(final String itemUniqueIdToDelete) {
        final JSONObject basketItemsJson = new JSONObject();
        db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int requestCode) {
                if (value != null) {
                    if (requestCode == 0) {
                        try {
                            JSONObject allBasketItems = new JSONObject(value);
                            JSONArray basketItemsArray = allBasketItems.getJSONArray("BasketItems");
                            for (int i = 0; i < basketItemsArray.length(); i++) {
                                // The stored id is compared with equals against a String, so only
                                // an id stored as a JSON string can match.
                                Object itemUniqueIdFromDB = basketItemsArray.getJSONObject(i).get("ItemUniqueId");
                                if (itemUniqueIdFromDB.equals(itemUniqueIdToDelete)) {
                                    basketItemsArray = RemoveJSONArray(basketItemsArray, i);
                                }
                            }
                            basketItemsJson.put("BasketItems", basketItemsArray);
                            // The write names this activity as its callback, not the anonymous
                            // one. That is what routes request code 10 to SetApp_db and the
                            // reload.
                            db.SetApp("Basket", basketItemsJson.toString(), 10, CheckOutOrder.this,
                                    apiHelper.App, apiHelper.Cache);
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int requestCode) {

            }

            @Override
            public void SetApp_db(String key, int requestCode) {

            }

            @Override
            public void SetCache_db(String key, int requestCode) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Returns a new array holding every element of jarray except the one at pos, and leaves the
     * input unchanged. A pos outside the array returns a full copy. If reading an element throws,
     * the elements copied so far are returned.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    Njarray.put(jarray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }

    /**
     * Sends the order once ValidateCheckOut passes. It shows a loading dialog guarded by the
     * 10-second timeout runnable, and every server outcome cancels that timeout before dismissing
     * the dialog. Any error response or failure only shows a toast, so the basket stays intact for
     * another attempt.
     */
    private void countinueToCheckOut() {
        if (ValidateCheckOut()) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            // give up waiting for the server after 10 sec
            handler.postDelayed(runnable, 10000);
            // The body is built at send time, so it captures the delivery choice, address and
            // instructions exactly as they are when the button is pressed.
            RequestBody body = setCheckOutEntity();
            Call<DataResponse> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().addOrderWithOptions(
                    body, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
            call.enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    Log.e("response", new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // On success the basket is emptied, the screen shows it empty and the
                            // dialog is closed after 1.5 seconds.
                            deleteOrderFromDataBase();
                            db.GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                            // The timeout is cancelled on success, so the 1.5-second delayed
                            // dismissal below is the only thing left to close the dialog.
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                }
                            }, 1500);
                        } else {
                            Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);
                            if (loading != null) {
                                loading.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        handler.removeCallbacks(runnable);
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    Log.e("onFailure", "" + t.getMessage());
                    handler.removeCallbacks(runnable);
                    Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Recomputes the delivery fee and the footer totals from the current basket, the setup tax and
     * the delivery choice. It dereferences orderSetupItems and items, so both must be loaded. With
     * items of 10.00 and 5.50 and a tax of 0.16, the subtotal is 15.5, the tax is 2.48 and the
     * taxed price is 17.98. Adding a delivery fee of 3 gives a total of 20.98.
     */
    private void calculateItemsPrice() {
        taxResponse = orderSetupItems.getTax();
        Log.e("deliveryResponse","deliveryResponse = "+deliveryResponse);
        if (deliveryRadioButton.isChecked()) {
            Log.e("deliveryRadioButton","isChecked = true");
            // The tier is looked up on the taxed amount of the basket as it is now.
            price = 0;
            // The tier lookup uses the taxed subtotal. The subtotal is rounded to two places
            // before tax is applied.
            for (int i = 0; items.getBasketItems() != null && i < items.getBasketItems().size(); i++)
                price += Double.parseDouble(items.getBasketItems().get(i).getItemTotalPrice());
            price = UtilityHelper.round(price, 2) * (1 + taxResponse);
            // The tier lookup runs only when no address is chosen. A chosen address keeps the fee
            // set by the spinner listener. If no tier matches, deliveryResponse keeps whatever
            // value it already had.
            if (addressId.matches("")) {
                if (orderSetupItems.getDeliveryFeesPrices()!=null) {
                    for (int i = 0; i < orderSetupItems.getDeliveryFeesPrices().size(); i++) {
                        if (price  >= orderSetupItems.getDeliveryFeesPrices().get(i).getFromValue() &&
                                price  < orderSetupItems.getDeliveryFeesPrices().get(i).getToValue()) {
                            deliveryResponse = orderSetupItems.getDeliveryFeesPrices().get(i).getPrice();
                        }
                    }
                }
            }
        }else {
            Log.e("deliveryRadioButton","isChecked = False");
            // Pick-up always has no delivery fee, which the display below turns into the "Free"
            // label.
            deliveryResponse=0;
        }
        // price and total are reset here because the delivery branch above left price holding the
        // taxed subtotal.
        price = 0;
        total = 0;
        if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
            // A zero fee hides the delivery row. The "Free" text is still set, so it is correct if
            // that row is shown again.
            if (deliveryResponse == 0) {
                deliveryLayout.setVisibility(View.GONE);
                delivery.setText(getResources().getString(R.string.Free_st));
                delivery.setTextColor(getResources().getColor(R.color.redColor));
            } else {
                deliveryLayout.setVisibility(View.VISIBLE);
                delivery.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + deliveryResponse);
                delivery.setTextColor(getResources().getColor(R.color.gray));

            }
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                price += Double.parseDouble(items.getBasketItems().get(i).getItemTotalPrice());
            }
            // The subtotal is rounded first, so the tax line and the total are both computed from
            // the rounded figure.
            price = UtilityHelper.round(price, 2);
            subTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + price);
            taxTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(price *taxResponse, 2));
            // From here on, price includes tax. The delivery tier lookup on the radio buttons
            // reads this taxed value.
            price = price + (price *taxResponse);
            // The total is the taxed subtotal plus the delivery fee, rounded to two places. Only
            // the total is rounded here, while price stays unrounded after tax.
            total = total + price + deliveryResponse;
            total = UtilityHelper.round(total, 2);
            orderTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + total);
        } else {
            subTotal.setText("");
            taxTotal.setText("");
            orderTotal.setText("");
        }
    }

    /**
     * Only a successful return from the add-address screen matters. It refetches the addresses and
     * selects the first real entry in the spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addNewAddressFlag) {
            if (resultCode == RESULT_OK) {
                getUserAddress(true);
            }
        }
    }

    /**
     * Wrapping the base context with ViewPump lets its interceptors act on every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
