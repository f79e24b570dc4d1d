/*
 * Collects a new address from the user and posts it as JSON to the server. onCreate builds the
 * screen, starts an asynchronous city fetch and wires three clicks: save runs validateControls,
 * then setAddressEntity, then the addNewAddress call, while the map icon and the area field open
 * other screens for a result that onActivityResult copies back. CityId, AreaId, latitude and
 * longitude are the state shared between these steps; an area can only be picked after a city, and
 * picking a city clears the area. On a successful save the screen returns RESULT_OK to its caller
 * and closes.
 */
package com.torremex.www.geox.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.AreaActivity;
import com.torremex.www.geox.BaseActivity;
import com.torremex.www.geox.CompleteProfile;
import com.torremex.www.geox.R;
import com.torremex.www.geox.items.CityItems;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends BaseActivity {

    private Button saveButton;
    private ScrollView scrollview;
    private EditText addressName, addressDetails;
    private ImageView MapImageView;
    private TextView AddressTextView;
    private MaterialSpinner CitySpinner;
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<String> cityNames = new ArrayList<>();
    private CityItems cityItems;
    /**
     * Id of the chosen city as a string; empty until a real city (not the hint row) is selected,
     * and both the area picker and validation refuse to go on while it is empty.
     */
    private String CityId = "";
    /**
     * Request code for MapActivity; onActivityResult tells its result apart from the area picker's
     * by this value, so it must stay different from areaRequestCode.
     */
    private int PLACE_PICKER_REQUEST = 1;
    /**
     * Filled only from MapActivity's result; if the map is never used, latitude and longitude stay
     * empty and are sent as empty strings.
     */
    private String latitude = "";
    private String longitude = "";
    private String GlobalAddress;
    private  ImageView notification,basket;
    private EditText AreaEditText;
    /**
     * Request code for AreaActivity, matched in onActivityResult.
     */
    private int areaRequestCode = 5;
    /**
     * Id returned by AreaActivity; reset to empty whenever the city selection changes, since the
     * area picker was opened with the previous CityId.
     */
    private String AreaId = "";

    private EditText BuildingNom ,FloorNom,ApartmentNom;




    /**
     * initUI must run first: it sets the layout and looks up every view that the listeners below
     * use.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initCitySpinner();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateControls()) {
                    RequestBody mRequestBody = setAddressEntity();
                    // Dialogs.isConnectedDialog gates the request; when it returns false nothing
                    // is sent.
                    if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {
                        Call<DataResponse> mAddressData = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().addNewAddress(mRequestBody, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
                        mAddressData.enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                // Retrofit gives a null body for a non-2xx reply, and that case
                                // leaves the screen as it is without a message.
                                if (response.body() != null) {
                                    final DataResponse mResponse = response.body();
                                    if (mResponse != null) {
                                        if (mResponse.getIsSucceeded()) {
                                            // RESULT_OK tells the calling screen that an address
                                            // was saved; the result carries no data.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            // A reply with IsSucceeded false is shown as a
                                            // required-fields message, whatever the server put in
                                            // its errors.
                                            Toast.makeText(AddNewAddress.this, getResources().getString(R.string.Pleasecompletetherequiredfields_st), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                // Network and parse failures land here; the form keeps its values
                                // so the user can press save again.
                                Toast.makeText(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
        });
        MapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMapIntent = new Intent(AddNewAddress.this, MapActivity.class);
                // REORDER_TO_FRONT brings an existing MapActivity instance forward instead of
                // stacking a new one.
                startMapIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(startMapIntent, PLACE_PICKER_REQUEST);

            }
        });
        AreaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area screen is started with a CityId extra, so without a city the click only
                // shakes the spinner and scrolls to it.
                if(CityId.matches("")){
                    YoYo.with(Techniques.Shake).playOn(CitySpinner);
                    focusOnView(CitySpinner);
                }
                else{
                    Intent startGoAreaIntent = new Intent(AddNewAddress.this,AreaActivity.class);
                    startGoAreaIntent.putExtra("CityId",CityId);
                    startActivityForResult(startGoAreaIntent, areaRequestCode);

                }
            }
        });

    }

    //Handling intent data
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as the user backing out, are ignored, so earlier
        // values stay.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                latitude=data.getStringExtra("Latitude");
                longitude=data.getStringExtra("Longitude");
                GlobalAddress = data.getStringExtra("GlobalAddress");

                // The picked address is written both into the editable details field, where the
                // user can refine it, and into the label.
                addressDetails.setText(GlobalAddress);
                AddressTextView.setText(GlobalAddress);

            }
        }else if(requestCode==areaRequestCode){

            if (resultCode == Activity.RESULT_OK) {
                AreaId = data.getStringExtra("AreaId");
                AreaEditText.setText(data.getStringExtra("AreaName"));
            }
        }



    }

    //initialzing activity main content
    private void initUI() {
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so opening this screen
        // replaces the handler for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), CompleteProfile.class, "AddNewAddress"));
        // setContentView must come before initControls, because findViewById returns null until
        // the layout is set.
        setContentView(R.layout.activity_add_new_address);
        initControls();
        initDrawableMenu();
        // The toolbar icon is shown as an arrow, and its click below closes the screen instead of
        // opening a menu.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.AddNewAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // notification is assigned in initControls, so this line depends on initControls having
        // run above.
        notification.setVisibility(View.GONE);
    }

    //init controls
    private void initControls() {
        addressName = findViewById(R.id.addressName);
        addressDetails = findViewById(R.id.addressDetails);
        CitySpinner = findViewById(R.id.CitySpinner);
        scrollview = findViewById(R.id.scrollview);
        saveButton = findViewById(R.id.saveButton);
        // toolbar is not declared in this class; it is inherited and assigned here before initUI
        // sets its navigation listener.
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        AddressTextView = findViewById(R.id.AddressTextView);
        MapImageView = findViewById(R.id.MapImageView);
        BuildingNom = findViewById(R.id.BuildingNom);
        FloorNom = findViewById(R.id.FloorNom);
        ApartmentNom = findViewById(R.id.ApartmentNom);
        AreaEditText = findViewById(R.id.AreaEditText);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.GONE);

        UtilityHelper.tintWidget(addressName, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(FloorNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(ApartmentNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(AreaEditText, UiConstants.Colors.colorBlack);
    }

    //initialzing and setting city list
    private void initCitySpinner() {
        // The city list is fetched on every open; a failed call leaves the spinner empty, so no
        // city can be chosen, and says so.
        Call<CityItems> cityListCall = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getAddressCities("113", GlobalConstants.UserLanguageValue);
        cityListCall.enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                if (response.body() != null) {
                    cityItems = response.body();
                    if (cityItems != null) {
                        setCityAdapterList();
                    }
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
                Toast.makeText(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //setting city list
    private void setCityAdapterList() {
        // A missing list skips the adapter and listener; only setSelection(0) below still runs.
        if (cityItems.getCitiesList() != null) {
            if (cityNames != null) {
                // Clearing first keeps the names from doubling if the list is set again.
                cityNames.clear();
            }

            int cityCount = cityItems.getCitiesList().size();
            for (int i = 0; i < cityCount; i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            // Inserting the hint at index 0 shifts every city by one: cities A (id 7) and B (id 9)
            // give [hint, A, B], and choosing position 2 reads getCitiesList().get(1), so CityId
            // becomes "9".
            cityNames.add(0, getResources().getString(R.string.City_st));
            cityAdapter = setSpinner(AddNewAddress.this, cityAdapter, cityNames, CitySpinner);
            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Both -1 and the hint row mean no city; every change of selection also clears
                    // the area, because the area was picked with the previous CityId.
                    if (i == -1) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else if (i == 0) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else {
                        // position 0 is the hint entry, so shift back by one
                        CityId = "" + cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId();
                        AreaId = "";
                        AreaEditText.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Same reset as choosing the hint row.
                    CityId = "";
                    AreaId = "";
                    AreaEditText.setText("");
                }
            });
        }
        // Starting on the hint row means CityId stays empty until the user picks a city.
        CitySpinner.setSelection(0);
    }

    //setting method to initialize a new spinner
    private ArrayAdapter<String> setSpinner(Activity mActivity, ArrayAdapter<String> adapter, ArrayList<String> items, MaterialSpinner mSetSpinner) {
        // The passed-in adapter is replaced, not reused; callers must keep the returned one, as
        // setCityAdapterList does with cityAdapter.
        adapter = new ArrayAdapter<>(mActivity, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSetSpinner.setAdapter(adapter);
        // Clears any error text left on the spinner.
        mSetSpinner.setError(null);
        return adapter;
    }

    //validating user input data
    private boolean validateControls() {

        //reset error
        addressName.setError(null);
        addressDetails.setError(null);
        BuildingNom.setError(null);
        FloorNom.setError(null);
        ApartmentNom.setError(null);
        //reset focus
        addressName.clearFocus();
        addressDetails.clearFocus();
        BuildingNom.clearFocus();
        FloorNom.clearFocus();
        ApartmentNom.clearFocus();

        // Checks run in form order and return on the first failure, so only one field is flagged
        // at a time; lengths are measured after trim, so "  ab " counts 2 and fails while "abc"
        // counts 3 and passes.
        if (addressName.getText().toString().trim().length() < 3) {
            addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
            YoYo.with(Techniques.Shake).playOn(addressName);
            focusOnView(addressName);
            addressName.requestFocus();
            return false;
        } else if (CityId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        }
        else if (AreaId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(AreaEditText);
            focusOnView(AreaEditText);
            return false;
        }
        else if (BuildingNom.getText().toString().trim().length() < 1) {
            BuildingNom.setError(getResources().getString(R.string.minimumBuildingNumber_st));
            YoYo.with(Techniques.Shake).playOn(BuildingNom);
            focusOnView(BuildingNom);
            BuildingNom.requestFocus();
            return false;
        } else if (addressDetails.getText().toString().trim().length() < 10) {
            addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
            YoYo.with(Techniques.Shake).playOn(addressDetails);
            focusOnView(addressDetails);
            addressDetails.requestFocus();
            return false;
        }

        return true;
    }

    //focusing user to edit text when enter invalid data
    private final void focusOnView(final View myView) {
        // Posting to a Handler on the main thread defers the scroll until the current event
        // finishes, so it reads the view's laid-out position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the view's bottom minus 30 px, so a view whose bottom is 800 scrolls
                // the content to y 770.
                scrollview.smoothScrollTo(0, myView.getBottom() - 30);
            }
        });
    }

    // setting entity with the new user data before calling server
    private RequestBody setAddressEntity() {
        try {
            // Keys here are the JSON field names the addNewAddress call sends; text fields are
            // trimmed, while the ids and coordinates go as stored strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Address", addressDetails.getText().toString().trim());
            jsonObject.put("Name", addressName.getText().toString().trim());
            jsonObject.put("CityId", CityId);
            jsonObject.put("AreaId", AreaId);
            jsonObject.put("BuildingNumber", BuildingNom.getText().toString().trim());
            jsonObject.put("Floor", FloorNom.getText().toString().trim());
            jsonObject.put("Apartment", ApartmentNom.getText().toString().trim());

            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);

            // RequestBody.create(MediaType, String) encodes the text with the charset named in the
            // media type, here UTF-8.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException yields null rather than a body, and the save click passes that null
            // on without checking.
            return null;
        }
    }

    // wrap context for view inflation
    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump hooks layout inflation through the base context, so the wrapping must happen
        // here, before setContentView in onCreate inflates any view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


}
