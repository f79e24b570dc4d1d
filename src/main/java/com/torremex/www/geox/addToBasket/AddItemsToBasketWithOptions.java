/*
 * Shows one product's full details fetched over the network and lets the user pick options or a
 * quantity, add instructions and put the item into a basket stored as JSON under the key "Basket"
 * through GlobalConstants.db. Factory arguments are read in onCreate. onCreateView then starts the
 * request, and the response builds the list header and footer. After that it either installs the
 * options adapter with every group expanded or restores a quantity already saved for the item.
 * Child clicks and stepper steps change the isSelected flags and quantity on the shared
 * addToBasketNetworkItems model, which the adapter draws and the price methods read. The add
 * button checks the single-choice groups, builds the item JSON and merges it into the stored
 * basket, with a total price limit check; the store then calls SetApp_db, which updates the basket
 * count.
 */
package com.torremex.www.geox.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.torremex.www.geox.ImageActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.AddToBasketNetworkItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.stepertouch.OnStepCallback;
import com.torremex.www.geox.stepertouch.StepperTouch;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own DataBaseAble so it can be passed to SetApp and receive SetApp_db when the basket
 * has been written; its other DataBaseAble callbacks do nothing. Options render in an
 * ExpandableListView whose group and child clicks are handled here.
 */
public class AddItemsToBasketWithOptions extends Fragment implements DataBaseAble, View.OnClickListener ,
        ExpandableListView.OnGroupClickListener ,
        ExpandableListView.OnChildClickListener{


    private ExpandableListView listViewOptions;
    private LinearLayout addToCartButton;
    private TextView
            title, label, price, description,
            priceFooter;
    private ImageView productImage;
    private LinearLayout quantityLayout;
    private EditText instructionsEditText;
    /**
     * The title, id and image URL start from the fragment arguments and are replaced by the
     * server's values in addHeaderView; the description and price fields are filled only from the
     * server response.
     */
    private String selectedTitle, selectedId, selectedDescription, selectedImageURL, selectedPrice, selectedPriceId, selectedPriceUnit;
    private String categoryId;
    private String selectedBrandName, selectedBrandId;

    private ProgressBar progressBar;

    /**
     * Server model shared with the adapter; option selection state lives in its option items, so
     * changing a flag here and calling notifyDataSetChanged is how the list redraws.
     */
    private AddToBasketNetworkItems addToBasketNetworkItems;

    /**
     * The handler and runnable form a fallback that hides the spinner if no response has arrived
     * within seven seconds.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private StepperTouch stepperTouch;
    private Activity activity;
    private boolean HasOnlineOrdering;

    /**
     * Created at most once by setAdapterList; it stays null for products without options, so any
     * use of it must follow a response with options.
     */
    private AddItemsToBasketWithOptionsAdapter addItemsToBasketAdapter;

    /**
     * Packs every value into the arguments Bundle so onCreate can read it back after the fragment
     * is recreated from saved arguments.
     */
    public static AddItemsToBasketWithOptions newInstance(String title, String id, String imageURL, boolean HasOnlineOrdering,
                                            String selectedBrandName, String selectedBrandId) {


        Bundle b = new Bundle();
        b.putString("selectedTitle", title);
        b.putString("selectedId", id);
        b.putString("selectedImageURL", imageURL);
        b.putBoolean("HasOnlineOrdering", HasOnlineOrdering);
        b.putString("selectedBrandName", selectedBrandName);
        b.putString("selectedBrandId", selectedBrandId);

        AddItemsToBasketWithOptions fragment = new AddItemsToBasketWithOptions();
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Keeps the host Activity for inflating, toasts, dialogs and starting activities; onAttach
     * runs before onCreate and onCreateView, so the field is set before initUI uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance.
        selectedTitle = getArguments().getString("selectedTitle");
        selectedId = getArguments().getString("selectedId");
        selectedImageURL = getArguments().getString("selectedImageURL");
        HasOnlineOrdering = getArguments().getBoolean("HasOnlineOrdering");
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getString("selectedBrandId");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.items_details_fragment, container, false);


        // Views are only looked up and the load is only started while the fragment is attached,
        // because initUI and getDataItems dereference the stored activity.
        if (isAdded()) {
            initUI(v);
            getDataItems();
            addToCartButton.setOnClickListener(this);

            listViewOptions.setOnGroupClickListener(this);
            listViewOptions.setOnChildClickListener(this);


        }


        return v;
    }


    private void initUI(View v) {
        listViewOptions = v.findViewById(R.id.listViewOptions);
        progressBar = v.findViewById(R.id.progressBar);
        addToCartButton = v.findViewById(R.id.addToCartButton);
        priceFooter = v.findViewById(R.id.priceFooter);
        // Tints the spinner with colorPrimaryDark using MULTIPLY blending.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // apiHelper supplies the App and Cache handles that every GlobalConstants.db call in this
        // class passes along.
        apiHelper = new ApiHelper(getContext());
    }


    private void getDataItems() {

        // Nothing loads unless Dialogs.isConnectedDialog reports a connection; the second argument
        // is passed through as true.
        if (Dialogs.isConnectedDialog(activity,true)){

            progressBar.setVisibility(View.VISIBLE);
            // Arms the seven second fallback; onResponse cancels it before hiding the spinner
            // itself.
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(activity).
                    getAPIWorker().
                    getProductFullDetails(selectedId, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).
                    enqueue(new Callback<AddToBasketNetworkItems>() {
                @Override
                public void onResponse(Call<AddToBasketNetworkItems> call, Response<AddToBasketNetworkItems> response) {

                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);

                    // A response without a body, such as an HTTP error, leaves the screen with
                    // only the spinner hidden.
                    if (response.body() != null) {
                        addToBasketNetworkItems = response.body();
                        assert addToBasketNetworkItems != null;

                        // Header and footer must exist before either branch below, because
                        // calculateInitialPrice writes to the header's price view and
                        // getOlderQuantity writes to the header's stepper and the footer's
                        // instructions field.
                        addHeaderView();
                        addFooterView();
                        if (addToBasketNetworkItems.getHasOptions()) {

                            setAdapterList();

                        } else {

                            // The cast makes Java pick setAdapter(ExpandableListAdapter) instead
                            // of the ListAdapter overload, which a bare null would make ambiguous.
                            listViewOptions.setAdapter((BaseExpandableListAdapter) null);
                            getOlderQuantity(selectedId);

                        }

                    }
                }

                @Override
                public void onFailure(Call<AddToBasketNetworkItems> call, Throwable t) {
                    UtilityHelper.showToast(activity, "Failed to load Data");
                }
            });

        }


    }

    /**
     * Inflates the product header into the list and copies the server values into the selected*
     * fields that addItemToBasket and the price methods later read.
     */
    private void addHeaderView() {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.add_items_header, null, false);
        listViewOptions.addHeaderView(header);


        selectedTitle = addToBasketNetworkItems.getName();
        // Appending "" turns the numeric id into the String form that is stored as ItemId and
        // compared against basket entries.
        selectedId = addToBasketNetworkItems.getId() + "";
        categoryId = addToBasketNetworkItems.getCategoryId() + "";


        // Only the first image and the first price entry are used; both lists must be non-empty or
        // get(0) throws.
        selectedImageURL = addToBasketNetworkItems.getProductItemImageModel().get(0).getUrl() + "";
        selectedDescription = addToBasketNetworkItems.getDescription();


        selectedPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getPrice() + "";
        selectedPriceId = addToBasketNetworkItems.getProductItemPriceModel().get(0).getId() + "";
        selectedPriceUnit = addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName() + "";


        title = header.findViewById(R.id.title);
        label = header.findViewById(R.id.label);


        price = header.findViewById(R.id.price);
        description = header.findViewById(R.id.description);
        productImage = header.findViewById(R.id.productImage);
        quantityLayout = header.findViewById(R.id.quantityLayout);
        stepperTouch = header.findViewById(R.id.stepperTouch);
        stepperTouch.enableSideTap(true);
        // Quantity is limited to the range 1 to 30 and starts at 1, until getOlderQuantity may
        // overwrite it for items without options.
        stepperTouch.stepper.setMin(1);
        stepperTouch.stepper.setValue(1);
        stepperTouch.stepper.setMax(30);
        // The footer button shows once the details are in; the quantity row only for items
        // without options, since items with options always go in with quantity 1.
        addToCartButton.setVisibility(View.VISIBLE);
        quantityLayout.setVisibility(addToBasketNetworkItems.getHasOptions() ? View.GONE : View.VISIBLE);
        title.setText(addToBasketNetworkItems.getName() + "");
        if (addToBasketNetworkItems.getLabel() != null) {
            label.setVisibility(View.VISIBLE);
            // The label is shown with an "SKU: " prefix only when the server sends one.
            label.setText("SKU: " + addToBasketNetworkItems.getLabel());
        } else {
            label.setVisibility(View.GONE);
        }

        price.setText(selectedPriceUnit + " " + selectedPrice);
        priceFooter.setText(selectedPriceUnit + " " + selectedPrice);

        // A description that is null or is the literal text "null" is hidden.
        if (selectedDescription != null && !selectedDescription.equals("null")) {
            description.setVisibility(View.VISIBLE);
            description.setText(selectedDescription + " ");
        } else {
            description.setVisibility(View.GONE);
            description.setText(selectedDescription + " ");

        }


        if (selectedImageURL != null && !selectedImageURL.isEmpty()) {
            // resize(0, 600) fixes the height at 600 px and lets Picasso scale the width to keep
            // the aspect ratio.
            Picasso.get().load(selectedImageURL).placeholder(R.drawable.long_place_holder).resize(0, 600).into(productImage);
        }

        // Each step of the stepper recomputes the displayed total; for items without options this
        // is quantity times base price.
        stepperTouch.stepper.addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {
                setPriceTotal();
            }
        });

        productImage.setOnClickListener(this);

    }

    /**
     * Adds the footer containing the instructions field that addItemToBasket reads and
     * getOlderQuantity may prefill.
     */
    private void addFooterView() {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.add_items_footer, null, false);
        listViewOptions.addFooterView(footer);
        instructionsEditText = footer.findViewById(R.id.instructionsEditText);

        UtilityHelper.tintWidget(instructionsEditText,Color.parseColor("#000000"));

    }


    /**
     * Marks the first item of every type 2 group as selected, so each of those groups starts with
     * a default that passes checkForOptionsRadioButtonsClicked and counts in
     * calculateInitialPrice. Empty groups are skipped.
     */
    private void checkInitValueRadioButtons() {

        for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {

            if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionType() == 2) {

                if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().size() > 0) {
                    addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(0).setIsSelected(true);
                }
            }
        }
    }

    /**
     * Running total for the first price display; it is added to and never reset, so its value
     * depends on how often calculateInitialPrice has run.
     */
    double totalInitPrice = 0;

    /**
     * Preselection must come before the adapter is built so the first render shows the default
     * choices.
     */
    private void setAdapterList() {

        // The adapter is built only once; later calls just expand the groups again and redo the
        // initial price.
        if (addItemsToBasketAdapter == null) {
            checkInitValueRadioButtons();
            addItemsToBasketAdapter = new AddItemsToBasketWithOptionsAdapter(activity, addToBasketNetworkItems);
            listViewOptions.setAdapter(addItemsToBasketAdapter);
        }


        int count = addItemsToBasketAdapter.getGroupCount();
        // Expands every group so all options are visible at once.
        for (int position = 0; position < count; position++)
            listViewOptions.expandGroup(position);



        calculateInitialPrice();

    }

    /**
     * Computes the first displayed price as the base price plus the selected items of type 2
     * groups only. For example, a base of 10 and two type 2 groups whose preselected first items
     * cost 0 and 2 shows 12.
     */
    private void calculateInitialPrice() {
        totalInitPrice = totalInitPrice + Double.parseDouble(selectedPrice);
        for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {

            if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionType() == 2) {

                {

                    for (int k = 0; k < addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().size(); k++) {
                        if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getIsSelected()) {
                            totalInitPrice += addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getPrice();
                        }

                    }
                }
            }
        }

        // Unlike setPriceTotal, this value is written without rounding.
        price.setText(selectedPriceUnit + " " + totalInitPrice);

        priceFooter.setText(selectedPriceUnit + " " + totalInitPrice);


    }


    /**
     * Serializes the current selection into one basket entry and hands it to addToBasket. Most
     * values are stringified with + "", so a null becomes the text "null".
     */
    private void addItemToBasket() {
        JSONObject item = new JSONObject();
        JSONArray itemOptions = new JSONArray();

        try {


            item.put("ItemId", selectedId + "");
            item.put("ItemName", selectedTitle + "");
            item.put("ItemCategoryId", categoryId + "");

            item.put("ItemURL", selectedImageURL + "");
            item.put("ItemPrice", selectedPrice + "");
            item.put("ItemPriceId", selectedPriceId + "");
            item.put("ItemPriceUnit", selectedPriceUnit + "");
            item.put("ItemBrandId", selectedBrandId + "");
            item.put("ItemBrandName", selectedBrandName + "");
            item.put("HasOptions", addToBasketNetworkItems.getHasOptions() + "");
            item.put("ItemInstructions", instructionsEditText.getText().toString().trim() + "");

            // Items with options always go in with quantity 1 and a fresh unique id, so each
            // configuration becomes its own basket entry. Items without options use their product
            // id, which addToBasket relies on to replace an earlier entry.
            if (addToBasketNetworkItems.getHasOptions()) {
                item.put("ItemQuantity", "1");
                item.put("ItemUniqueId", UtilityHelper.generateUniqueId() + "");
            } else {
                item.put("ItemQuantity", stepperTouch.stepper.getValue() + "");
                item.put("ItemUniqueId", selectedId + "");
            }

            // The total comes from the displayed text with the currency unit removed; for example
            // "USD 13.5" gives " 13.5". If the text lacks the unit, no ItemTotalPrice is stored.
            if (price.getText().toString().contains(selectedPriceUnit)) {
                item.put("ItemTotalPrice", price.getText().toString().replace(selectedPriceUnit, "") + "");
            }

            item.put("ItemIncludedInTotalPriceLimitation", addToBasketNetworkItems.getIncludedInTotalPriceLimitation() + "");

            // Every selected item across all groups, of either type, becomes one entry in
            // itemOptions, tagged with its group's option id as optionParentId.
            for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {


                for (int k = 0; k < addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().size(); k++) {

                    JSONObject itemOption = new JSONObject();

                    if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getIsSelected()) {
                        itemOption.put("optionId", addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getProductOptionItemId() + "");
                        itemOption.put("optionPrice", addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getPrice() + "");
                        itemOption.put("optionName", addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getName() + "");
                        // optionParentId is stored as the value getOptionId returns, without the
                        // string conversion used for the other fields.
                        itemOption.put("optionParentId", addToBasketNetworkItems.getProductItemOptions().get(j).getOptionId());
                        itemOptions.put(itemOption);
                    }
                }
            }

            item.put("itemOptions", itemOptions);

        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }

        addToBasket(item);


    }

    /**
     * Returns false and shows a toast naming the first type 2 group with no selected item. A type
     * 2 group with no items also fails, since its flag list is empty. Products without options
     * always pass.
     */
    private boolean checkForOptionsRadioButtonsClicked() {

        if (addToBasketNetworkItems.getHasOptions()) {

            for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {

                // The flag list is rebuilt for each group, so only the current group's items are
                // checked.
                ArrayList<Boolean> optionsClickedArray = new ArrayList<>();

                if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionType() == 2) {

                    {

                        for (int k = 0; k < addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().size(); k++) {

                            optionsClickedArray.add(addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getIsSelected());

                        }

                        if (!optionsClickedArray.contains(true)) {
                            UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SelectOption_st) + " "
                                    + addToBasketNetworkItems.getProductItemOptions().get(j).getOptionLable());
                            return false;
                        }

                    }
                }


            }

        }

        return true;

    }


    @Override
    public void onClick(View v) {
        // Handles both the add button and the header image; both listeners are registered on this
        // fragment.
        switch (v.getId()) {

            case R.id.addToCartButton:
                // The item is only serialized and stored after every single-choice group has a
                // selection.
                if (checkForOptionsRadioButtonsClicked())
                    addItemToBasket();

                break;

            case R.id.productImage:

                if (selectedImageURL != null && !selectedImageURL.isEmpty()) {

                    // Opens the full-screen image viewer with the product name and image URL;
                    // FromCheckOut is passed as false.
                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("Title", addToBasketNetworkItems.getName());
                    intent.putExtra("ImageURL", selectedImageURL);
                    intent.putExtra("FromCheckOut", false);
                    // On Lollipop and later the image animates into the next screen as a shared
                    // element named "image"; older versions start the activity without a
                    // transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, productImage, "image");
                        activity.startActivity(intent, options.toBundle());
                    } else
                        activity.startActivity(intent);

                }


                break;

        }
    }

    /**
     * Toggles the clicked group's expansion by hand and returns true to mark the click as handled.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        if (parent.isGroupExpanded(groupPosition)){
            listViewOptions.collapseGroup(groupPosition);
        }else {
            listViewOptions.expandGroup(groupPosition);
        }


        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        Log.e("TAG", "groupPosition =" + groupPosition + " childPosition =" + childPosition);


        // Type 1 groups toggle the clicked item independently, so several items can be selected at
        // once.
        if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 1) {
            if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(false);
            } else {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(true);
            }
            addItemsToBasketAdapter.notifyDataSetChanged();


        } else if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 2) {

            // Type 2 groups end with only the clicked item selected. For example, clicking item 2
            // of three unselected items: at k=0 item 0 is set then cleared because 0 differs from
            // 2, at k=2 item 2 is set and kept, and at k=1 and later indices items are cleared. If
            // item 2 was already selected, the others are simply cleared.
            for (int k = 0; k < addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); k++) {
                if (!addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(k).setIsSelected(true);
                }
                if (k != childPosition) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(k).setIsSelected(false);
                }
            }

        }


        // Redraws the list from the changed flags and then recomputes the displayed total from
        // them.
        addItemsToBasketAdapter.notifyDataSetChanged();

        setPriceTotal();

        // Returning false leaves the click unconsumed by this handler.
        return false;

    }

    /**
     * Result of the latest setPriceTotal; it is reset at the start of every call, unlike
     * totalInitPrice.
     */
    private double priceTotal = 0;

    /**
     * With options, adds the prices of all selected items in every group to the base price; for
     * example a base of 10 with options at 2.5 and 1 gives 13.5. Without options, multiplies the
     * stepper value by the base price; for example 3 times 4.25 gives 12.75. The result is rounded
     * to two decimals and written to the header and the footer.
     */
    private void setPriceTotal() {
        priceTotal = 0;

        if (addToBasketNetworkItems.getHasOptions()) {
            for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().size(); j++) {
                for (int k = 0; k < addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().size(); k++) {

                    if (addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getIsSelected()) {
                        priceTotal += addToBasketNetworkItems.getProductItemOptions().get(j).getOptionItems().get(k).getPrice();
                    }

                }

            }
            priceTotal += Double.parseDouble(selectedPrice);

        } else
            priceTotal = stepperTouch.stepper.getValue() * Double.parseDouble(selectedPrice);

        priceTotal = UtilityHelper.round(priceTotal, 2);

        price.setText(selectedPriceUnit + " " + priceTotal);

        priceFooter.setText(selectedPriceUnit + " " + priceTotal);

    }

    /**
     * These hold the quantity and instructions read back from the stored basket for an item
     * without options.
     */
    private String dialogQuantity = "1";
    private String dialogInstructions = "";

    private ApiHelper apiHelper;
    /**
     * Restores the quantity and instructions of a basket entry with the same ItemId. Items without
     * options keep one entry per product id, which is why this lookup by id is used in that
     * branch.
     */
    private void getOlderQuantity(final String selectedId) {


        // Reads the stored basket asynchronously; the result arrives in GetApp_db on the anonymous
        // callback.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int status) {

                if (value != null) {

                    if (status == 0) {

                        JSONObject jobject;
                        try {
                            jobject = new JSONObject(value);
                            JSONArray BasketItems = jobject.getJSONArray("BasketItems");
                            // Starts from 1 so a basket without this item resets the stepper; if
                            // several entries match, the last one wins.
                            dialogQuantity = "1";
                            for (int i = 0; i < BasketItems.length(); i++) {
                                JSONObject BasketItemObj = BasketItems.getJSONObject(i);
                                // ItemId is stored as a String, so it is compared with the String
                                // form of the id.
                                if (BasketItemObj.get("ItemId").equals(selectedId + "")) {
                                    dialogQuantity = BasketItemObj.getString("ItemQuantity");
                                    dialogInstructions = BasketItemObj.getString("ItemInstructions");
                                }
                            }
                            // Integer.parseInt runs on the stored string, so the stored quantity
                            // must be numeric text.
                            stepperTouch.stepper.setValue(Integer.parseInt(dialogQuantity));
                            instructionsEditText.setText(dialogInstructions + "");

                        } catch (JSONException e) {
                            // Couldnt get correct value
                        }

                    }

                } else {
                    // With no stored basket, the quantity falls back to 1.
                    dialogQuantity = "1";
                    stepperTouch.stepper.setValue(Integer.parseInt(dialogQuantity));

                }

            }


            @Override
            public void SetApp_db(String key, int status) {

            }

            @Override
            public void GetCache_db(String key, String value, int status) {

            }

            @Override
            public void SetCache_db(String key, int status) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Merges the new entry into the stored basket and writes it back, with this fragment as the
     * write callback. With no stored basket, the new entry is saved alone and no price limit is
     * checked. A non-zero status or a parse failure writes nothing.
     */
    private void addToBasket(final JSONObject object) {

        // jobj already holds a one-element array, which is saved as is when no basket exists yet;
        // in the merge branch its BasketItems value is replaced by the merged array.
        final JSONObject jobj = new JSONObject();
        final JSONArray jsonArray = new JSONArray();

        try {

            jsonArray.put(object);
            jobj.put("BasketItems", jsonArray);

        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }

        Log.e("jsonArray", jsonArray.toString());


        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int status) {


                if (value != null) {

                    if (status == 0) {

                        JSONObject jobect;
                        try {
                            jobect = new JSONObject(value);
                            JSONArray BasketItems = jobect.getJSONArray("BasketItems");


                            // Only items without options replace earlier entries of the same
                            // product, so their quantity is updated instead of adding a second
                            // line; items with options have unique ids and are always appended.
                            if (!addToBasketNetworkItems.getHasOptions()) {
                                for (int i = 0; i < BasketItems.length(); i++) {
                                    JSONObject BasketItemObj = BasketItems.getJSONObject(i);
                                    if (BasketItemObj.get("ItemId").equals(object.get("ItemId"))) {
                                        // RemoveJSONArray returns a new array, so BasketItems is
                                        // reassigned while the loop continues against the new
                                        // length.
                                        BasketItems = RemoveJSONArray(BasketItems, i);
                                    }
                                }
                            }


                            // The limit is checked only when the new item itself counts toward it.
                            if (addToBasketNetworkItems.getIncludedInTotalPriceLimitation()) {

                                double totalBasket = 0;
                                // Starts from the displayed price with the unit removed, the same
                                // value stored as ItemTotalPrice.
                                if (price.getText().toString().contains(selectedPriceUnit))
                                    totalBasket = Double.parseDouble(price.getText().toString().replace(selectedPriceUnit, ""));
                                else
                                    totalBasket = Double.parseDouble(price.getText().toString());

                                // Only stored entries whose ItemIncludedInTotalPriceLimitation is
                                // the text "true" are added, matching how addItemToBasket
                                // stringifies that flag.
                                for (int i = 0; i < BasketItems.length(); i++) {
                                    JSONObject BasketItemObj = BasketItems.getJSONObject(i);
                                    if (BasketItemObj.get("ItemIncludedInTotalPriceLimitation").equals("true")) {
                                        totalBasket = totalBasket + Double.parseDouble(BasketItemObj.get("ItemTotalPrice").toString());
                                    }
                                }
                                // For example, with a limit of 100, a new item showing 30 and
                                // counted entries of 50 and 25, the sum is 105 and the item is
                                // rejected.
                                if (totalBasket > addToBasketNetworkItems.getOrderTotalPriceLimitation()) {

                                    Dialogs.limitedAmount(activity, addToBasketNetworkItems.getOrderTotalPriceLimitation(),
                                            addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());
                                    // Returning here shows the limit dialog and leaves the stored
                                    // basket and the button state unchanged.
                                    return;
                                }
                            }
                            BasketItems.put(object);
                            jobj.put("BasketItems", BasketItems);


                            // After a successful write the store calls this fragment's SetApp_db.
                            GlobalConstants.db.SetApp("Basket", jobj.toString(), 0, AddItemsToBasketWithOptions.this, apiHelper.App, apiHelper.Cache);

                        } catch (JSONException e) {
                            Log.e("JSONException", e.toString());
                        }


                    }

                } else {
                    try {
                        jobj.put("BasketItems", jsonArray);

                        GlobalConstants.db.SetApp("Basket", jobj.toString(), 0, AddItemsToBasketWithOptions.this, apiHelper.App, apiHelper.Cache);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString());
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


    /**
     * Runs after the basket is saved. It disables the add button for one second to block rapid
     * repeat adds and tells the host to refresh its basket count. This relies on the host activity
     * being an AddToBasketPager; any exception is logged.
     */
    @Override
    public void SetApp_db(String key, int status) {
        try {
            addToCartButton.setEnabled(false);
            ((AddToBasketPager) activity).setBasketNumber(true);

            // A new Handler on the main thread re-enables the button after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    addToCartButton.setEnabled(true);

                }
            }, 1000);

        } catch (Exception e) {
            Log.e("Exception", e.toString() + " ");
        }

    }

    /**
     * Reads are handled by anonymous callbacks inside getOlderQuantity and addToBasket, so this
     * and the remaining callbacks do nothing.
     */
    @Override
    public void GetApp_db(String key, String value, int status) {

    }

    @Override
    public void GetCache_db(String key, String value, int status) {

    }

    @Override
    public void SetCache_db(String key, int status) {

    }

    /**
     * Builds a new array with every element except the one at pos; a pos outside the range returns
     * a copy of all elements. The input array is not changed.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos)
    {
        JSONArray Njarray = new JSONArray();
        try
        {
            for (int i=0; i<jarray.length(); i++)
            {
                if (i!=pos)
                    Njarray.put(jarray.get(i));
            }
        }
        catch (Exception e)
        {
            // On an exception the stack trace is printed and the elements copied so far are
            // returned.
            e.printStackTrace();
        }
        return Njarray;
    }


}
