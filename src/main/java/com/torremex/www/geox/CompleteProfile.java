/*
 * Collects a new user's name, gender, birth date, marital status, city and area, checks them, and
 * sends them as a JSON profile update. Once the server reports success, it moves on to the
 * referral-code screen. onCreate builds the views and the two fixed spinners, wires the listeners,
 * then asks the server for the city list, whose reply fills the city spinner later. Spinner
 * listeners store the chosen ids in string fields, where an empty string means nothing chosen;
 * validateControls reads those fields and setProfileEntity turns them into the request body. The
 * area is picked in a separate screen that needs a chosen city and returns its id through
 * onActivityResult.
 */
package com.torremex.www.geox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.CityItems;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the listener for the shared date picker, and hands back presses to a dialog instead
 * of closing the screen.
 */
public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private ScrollView scrollview;
    private MaterialSpinner GenderSpinner;
    private MaterialSpinner StatusSpinner;
    private MaterialSpinner CitySpinner;
    private EditText FirstName;
    private EditText LastName;
    private EditText birthday;
    private EditText SpouseBirthday;
    private EditText anniversaryBirthday;
    private Button buttonSave;
    private MaterialDialog loading;

    Calendar now;
    DatePickerDialog dpd;
    static final int DATE_DIALOG_ID = 0;
    /**
     * Ids from the gender and marital-status spinners: "1" or "2", or empty while the hint row at
     * position 0 is selected; validateControls refuses an empty value.
     */
    private String GenderId = "";
    private String StatusId = "";
    private Handler handler = new Handler();
    /**
     * Timeout action for the save request. With a loading dialog it closes the dialog and shows an
     * error toast; with none it finishes the screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CompleteProfile.this, "Something went wrong please try again later");
            } else {
                finish();
            }
        }
    };

    /**
     * Spinner rows: a hint at index 0 followed by the city names in server order, so row i maps to
     * cities list entry i - 1.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Last city list from the server; it stays null until a reply with a body arrives, and
     * validateControls uses that null to decide on a retry.
     */
    private CityItems cityItems;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Chosen city and area ids as strings, empty when not chosen; every city selection change
     * clears AreaId, so an area picked for an earlier city is dropped.
     */
    private String CityId = "";
    private EditText AreaEditText;
    private String AreaId = "";

    /**
     * Which date field opened the picker; each field's click listener sets it before showing the
     * dialog, and onDateSet reads it.
     */
    private int dateDialog;
    private int areaRequestCode = 5;


    public CompleteProfile() {
        // The picker is built once here, defaulting to year 2001 with the current month and day;
        // the same instance is reused for all three date fields and told apart by dateDialog.
        dpd = DatePickerDialog.newInstance(CompleteProfile.this, 2001, (now = Calendar.getInstance()).get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker counts months from 0, so one is added, and parts are not zero-padded: year
        // 2001, month index 2, day 5 gives "2001-3-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // dateDialog is set by whichever date field was tapped last; 0 is birthday, 1 is spouse
        // birthday, anything else goes to the anniversary field.
        if (dateDialog == UiConstants.dateDialogs.birthdate) {
            birthday.setText(date);
        } else if (dateDialog == UiConstants.dateDialogs.spouseBirthdate) {
            SpouseBirthday.setText(date);
        } else {
            anniversaryBirthday.setText(date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tokens are loaded into GlobalConstants before any request here; the logs only report
        // whether each is set, never its value.
        UtilityHelper.getTokens(this);
        Log.e("SessionToken", (GlobalConstants.SessionToken != null ? "set" : "null") + " !");
        Log.e("AccessToken", (GlobalConstants.AccessToken != null ? "set" : "null") + " !");

        // Views are built first because the city reply fills CitySpinner, and the save button
        // reads the spinners' ids.
        initUI();
        initCitySpinner();
    }

    private void initUI() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide uncaught exception handler with one bound to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(CompleteProfile.this, CompleteProfile.class, "CompleteProfile"));
        setContentView(R.layout.complete_profile);
        // initControls must run first, since the spinner and listener setup all use the views it
        // looks up.
        initControls();
        initGenderSpinner();
        initStatusSpinner();
        setEventsListner();
    }

    private void setEventsListner() {
        Calendar calendar = Calendar.getInstance();

        // Picker rules: no date after today, year list shown first, and the dialog closes when the
        // screen pauses.
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setMaxDate(calendar);
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);
        dpd.setAccentColor(Color.parseColor("#424E5C"));

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dateDialog = UiConstants.dateDialogs.birthdate;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        SpouseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = UiConstants.dateDialogs.spouseBirthdate;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        anniversaryBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = UiConstants.dateDialogs.anniversaryBirthdate;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        AreaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Area lists depend on the city, so with no city chosen the city spinner is shaken
                // and scrolled to instead of opening the area screen.
                if (CityId.matches("")) {
                    YoYo.with(Techniques.Shake).playOn(CitySpinner);
                    focusOnView(CitySpinner);
                } else {
                    Intent intent = new Intent(CompleteProfile.this, AreaActivity.class);
                    intent.putExtra("CityId", CityId);
                    // The same request code is matched in onActivityResult.
                    startActivityForResult(intent, areaRequestCode);
                }

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateControls()) {

                    // The body is built from the current fields before the connection check, so an
                    // offline attempt sends nothing.
                    RequestBody requestBody = setProfileEntity();
                    if (Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(CompleteProfile.this);
                        loading.show();

                        // Starts the ten-second timeout; both callbacks below remove it, so it
                        // only acts when no reply arrives in time.
                        handler.postDelayed(runnable, 10000);

                        // Sends the profile with the access token and language value held in
                        // GlobalConstants; Retrofit delivers the callbacks on the main thread, so
                        // they may touch views.
                        RetrofitClient
                                .getInstance(getApplicationContext())
                                .getAPIWorker().updateProfile(requestBody, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                handler.removeCallbacks(runnable);
                                if (loading != null) {
                                    loading.dismiss();
                                }

                                // With a null body nothing happens beyond closing the dialog. A
                                // body with a true success flag marks the profile complete in
                                // preferences and opens the referral screen, finishing this one so
                                // back cannot return here.
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {
                                        UtilityHelper.putPref("isCompleted", "true", CompleteProfile.this);
                                        Intent intent = new Intent(CompleteProfile.this, ReferralCode.class);
                                        startActivity(intent);
                                        finish();
                                    } else {

                                        Toast.makeText(CompleteProfile.this, "Please Complete the Required Fields", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {

                                if (loading != null) {
                                    loading.dismiss();
                                }
                                handler.removeCallbacks(runnable);
                                Toast.makeText(CompleteProfile.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Builds the JSON body from the text fields and stored ids. First name, last name, birth date,
     * status, gender and country are always put; AreaId only goes in together with a CityId.
     * Returns null if a JSONException is thrown.
     */
    private RequestBody setProfileEntity() {

        try {
            JSONObject object = new JSONObject();

            object.put("FirstName", FirstName.getText().toString().trim());
            object.put("LastName", LastName.getText().toString().trim());
            object.put("BirthDate", birthday.getText().toString().trim());
            // Optional dates are sent only when shown and longer than one character, so empty or
            // hidden fields are left out.
            if (SpouseBirthday.getVisibility() == View.VISIBLE && SpouseBirthday.getText().toString().trim().length() > 1) {
                object.put("WifeBirthdate", SpouseBirthday.getText().toString().trim());
            }
            if (anniversaryBirthday.getVisibility() == View.VISIBLE && anniversaryBirthday.getText().toString().trim().length() > 1) {
                object.put("AnniversaryDate", anniversaryBirthday.getText().toString().trim());
            }
            object.put("MaritalStatusId", StatusId);
            object.put("Gender", GenderId);
            // Same fixed country value that initCitySpinner uses to request the city list.
            object.put("CountryId", "113");
            if (!CityId.matches("")) {
                object.put("CityId", CityId);
                if (!AreaId.matches("")) {
                    object.put("AreaId", AreaId);
                }
            }

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, which is shaken and
     * scrolled into view; returns true only when every check passes. Names need at least three
     * characters after trimming: an empty name fails with no toast, and "Al" fails with the
     * minimum-length toast. The spouse and anniversary dates are optional and not checked.
     */
    private boolean validateControls() {
        // Focus is taken from both name fields before a failing one asks for it back below.
        FirstName.clearFocus();
        LastName.clearFocus();

        if (FirstName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            return false;
        } else if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (LastName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            return false;
        } else if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (GenderId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(GenderSpinner);
            focusOnView(GenderSpinner);
            return false;
        } else if (birthday.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(birthday);
            focusOnView(birthday);
            return false;
        } else if (CityId.matches("")) {
            // A city list that failed to load is asked for again, so a city can still be chosen.
            if (cityItems == null) initCitySpinner();
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        } else if (StatusId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(StatusSpinner);
            focusOnView(StatusSpinner);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the scroll to the current thread's queue so it runs after the work in progress. It
     * scrolls to the view's bottom edge as measured within its parent.
     */
    private final void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Row 0 is a hint, and rows 1 and 2 give StatusId "1" and "2". Only status "2" shows the
     * spouse and anniversary date fields; any other choice hides them, which also keeps their text
     * out of setProfileEntity. Labels are Arabic when UserLanguage is "ar", English otherwise,
     * including when it is null.
     */
    private void initStatusSpinner() {

        String[] item = new String[0];
        ArrayAdapter<String> adapter = null;
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                item = new String[]{"الحالة الإجتماعية", "أعزب", "متزوج"};

                adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
            } else {
                item = new String[]{"Marital Status", "Single", "Married"};
                adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
            }
        } else {
            item = new String[]{"Marital Status", "Single", "Married"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
        }


        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        StatusSpinner.setAdapter(adapter);

        StatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (i == 1) {
                    StatusId = "1";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (i == 2) {
                    StatusId = "2";
                    SpouseBirthday.setVisibility(View.VISIBLE);
                    anniversaryBirthday.setVisibility(View.VISIBLE);
                } else if (i == -1) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                StatusId = "";
            }
        });

        // Starts on the hint row, so nothing counts as chosen until the user picks.
        StatusSpinner.setSelection(0);
    }

    /**
     * Built like the status spinner: hint at row 0, then "1" and "2" for the two genders, with
     * labels chosen by UserLanguage.
     */
    private void initGenderSpinner() {
        String[] item = new String[0];
        ArrayAdapter<String> adapter = null;
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                item = new String[]{"الجنس", "ذكر", "أنثى"};

                adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
            } else {
                item = new String[]{"Gender", "Male", "Female"};
                adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
            }
        } else {
            item = new String[]{"Gender", "Male", "Female"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, item);
        }

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        GenderSpinner.setAdapter(adapter);

        GenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    GenderId = "";
                } else if (i == 1) {
                    GenderId = "1";
                } else if (i == 2) {
                    GenderId = "2";
                } else if (i == -1) {
                    GenderId = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                GenderId = "";
            }
        });

        GenderSpinner.setSelection(0);

    }

    /**
     * Looks up every view field; the two optional date fields start hidden until a status of "2"
     * is chosen.
     */
    private void initControls() {
        scrollview = findViewById(R.id.scrollview);
        GenderSpinner = findViewById(R.id.GenderSpinner);
        StatusSpinner = findViewById(R.id.StatusSpinner);
        CitySpinner = findViewById(R.id.CitySpinner);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        birthday = findViewById(R.id.birthday);
        SpouseBirthday = findViewById(R.id.SpouseBirthday);
        anniversaryBirthday = findViewById(R.id.anniversaryBirthday);
        buttonSave = findViewById(R.id.buttonSave);
        AreaEditText = findViewById(R.id.AreaEditText);
        FirstName.requestFocus();
        SpouseBirthday.setVisibility(View.GONE);
        anniversaryBirthday.setVisibility(View.GONE);
    }

    /**
     * Requests the cities for the fixed country value in the user's language. A reply with a body
     * replaces cityItems and rebuilds the spinner; a failure only shows a toast and leaves
     * cityItems as it was.
     */
    private void initCitySpinner() {
        RetrofitClient
                .getInstance(getApplicationContext())
                .getAPIWorker().getAddressCities("113", GlobalConstants.UserLanguageValue).enqueue(new Callback<CityItems>() {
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
                UtilityHelper.showToast(CompleteProfile.this, "Something went wrong please try again later");
            }
        });

    }

    /**
     * Rebuilds cityNames from cityItems, putting the hint at index 0 after the names, then sets a
     * fresh adapter. For cities A, B and C the rows become hint, A, B, C, and choosing row 2
     * stores the id of list entry 1, B.
     */
    private void setCityAdapterList() {
        int citiesCount = 0;
        if (cityItems.getCitiesList() != null) {
            if (cityNames != null) {
                // Clearing first keeps a repeated load from appending a second copy of the names.
                cityNames.clear();
            }
            citiesCount = cityItems.getCitiesList().size();

            for (int i = 0; i < citiesCount; i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            cityNames.add(0, getResources().getString(R.string.City_st));
            cityAdapter = setSpinner(this, cityAdapter, cityNames, CitySpinner);

            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Every selection, including the hint and no selection, clears the area id and
                    // its shown name.
                    if (i == -1) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else if (i == 0) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else {
                        CityId = "" + cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId();
                        AreaId = "";
                        AreaEditText.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    CityId = "";
                    AreaId = "";
                    AreaEditText.setText("");
                }
            });
        }
        // Runs even when the server list is null, returning the spinner to its first row.
        CitySpinner.setSelection(0);

    }

    /**
     * The adapter passed in is replaced, not reused; the new one is returned so the caller can
     * keep it. Any error text on the spinner is cleared.
     */
    private ArrayAdapter<String> setSpinner(Activity activity, ArrayAdapter<String> arrayAdapter, ArrayList<String> arrayList, MaterialSpinner spinner) {
        arrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setError(null);
        return arrayAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the area request is used; its extras give the area id to send and
        // the name to show, and a cancelled pick keeps the previous area.
        if (requestCode == areaRequestCode && resultCode == Activity.RESULT_OK) {
            AreaId = data.getStringExtra("AreaId");
            AreaEditText.setText(data.getStringExtra("AreaName"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to Dialogs.cantBackDialog instead of closing the screen.
        Dialogs.cantBackDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this screen pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
