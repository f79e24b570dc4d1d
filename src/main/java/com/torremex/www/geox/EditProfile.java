/*
 * Lets the user edit their profile. Fields are prefilled from intent extras and the result is sent
 * as JSON to an update endpoint. onCreate reads the extras, builds the views and the status and
 * gender spinners, wires the listeners, starts the city request, and then shows or hides the
 * birthday, status, spouse and anniversary fields based on the extras. Spinner listeners turn each
 * choice into a string id (GenderId, StatusId, CityId, AreaId); validateControls checks those ids
 * and setProfileEntity serializes them. Areas are picked in AreaActivity, whose result replaces
 * AreaId. Saving shows a loading dialog and arms a 10-second timeout runnable, which the network
 * callbacks cancel.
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
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.GsonBuilder;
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
 * Implements OnDateSetListener so that one shared date picker can fill three different date
 * fields; onDateSet picks the target field from dateDialog.
 */
public class EditProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private Button buttonSave;
    private EditText FirstName, LastName, birthday, SpouseBirthday, anniversaryBirthday, AreaEditText;
    private MaterialSpinner GenderSpinner, StatusSpinner, CitySpinner;
    private String GenderST, BirthdateST, StatusST, intentCountryId;
    /**
     * GenderId and StatusId start as "" to mean nothing chosen; validateControls rejects "" for
     * both.
     */
    private String FirstNameST, LastNameST, GenderId = "", StatusId = "";
    /**
     * Suppresses exactly one city-spinner selection event. It is set to true when the intent
     * carries an area name, so the event caused by preselecting the intent's city does not clear
     * CityId, AreaId or the area text.
     */
    private boolean isFirst;
    private ScrollView scrollview;
    private String WifeST, AnniversaryST;
    private MaterialDialog loading;
    private Handler handler = new Handler();
    /**
     * Posted 10 seconds after a save request starts. If a loading dialog exists it dismisses it
     * and shows an error toast; otherwise it finishes the activity. Both network callbacks remove
     * it before it can run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(EditProfile.this, "Server Internal Error Please Try Later");
            } else {
                EditProfile.this.finish();
            }
        }
    };
    /**
     * Built at field initialization with this activity as the listener. The initial date is the
     * year 2001 with today's month and day. The same instance is shown for all three date fields.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            this,
            2001,
            Calendar.getInstance().get(Calendar.MONTH), // Initial month selection
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH) // Initial day selection
    );
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<String> cityNames = new ArrayList<String>();
    private CityItems cityItems;
    /**
     * Default to 0 when the intent has no such extra.
     */
    private int intentCityId, intentAreaId;
    private String intentAreaName;
    /**
     * An empty string means no city or area is chosen. getActivityIntent fills both from the int
     * extras, so a missing extra gives "0", not "".
     */
    private String CityId = "", AreaId = "";
    /**
     * Request code 5 lets onActivityResult recognise the result coming back from AreaActivity.
     */
    private int areaRequestCode = 5;
    /**
     * Set by each date field's click listener just before the picker is shown, so onDateSet knows
     * which field to fill.
     */
    private int dateDialog;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, and nothing is zero-padded: year 2001,
        // monthOfYear 2 and day 5 give "2001-3-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // Any dateDialog value other than birthdate or spouseBirthdate falls through to the
        // anniversary field.
        if (dateDialog == UiConstants.dateDialogs.birthdate)
            birthday.setText(date);
        else if (dateDialog == UiConstants.dateDialogs.spouseBirthdate)
            SpouseBirthday.setText(date);
        else
            anniversaryBirthday.setText(date);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the extras must be read before initCitySpinner uses intentCityId and
        // before the status and gender blocks below. initUI must inflate the views before
        // setEventsListner attaches listeners to them.
        getActivityIntent();
        initUI();
        UtilityHelper.getTokens(this);
        setEventsListner();
        initCitySpinner();

          // Status "1" shows the spinner preselected at Single. Status "2" hides the spinner and
          // fixes StatusId to "2". Any other value leaves StatusId as the "" set by
          // initStatusSpinner.
          if(StatusST.equals("1")){
              StatusSpinner.setVisibility(View.VISIBLE);
              // StatusId is also assigned directly, so it holds "1" immediately instead of waiting
              // for the spinner listener.
              StatusSpinner.setSelection(1);
              StatusSpinner.setEnabled(true);
              StatusId = "1";
          }else if(StatusST.equals("2")){
              StatusSpinner.setVisibility(View.GONE);
              StatusId = "2";
              // Only the literal text "null" counts as having no stored date; in that case the
              // field is shown for entry. Otherwise the field is hidden and filled with the stored
              // value, so the married checks and the payload still see it.
              if(WifeST!=null&&WifeST.equals("null")) {
                  SpouseBirthday.setVisibility(View.VISIBLE);
              }else {
                  SpouseBirthday.setVisibility(View.GONE);
                  SpouseBirthday.setText(WifeST);
              }
              if(AnniversaryST!=null&&AnniversaryST.equals("null")) {
                  anniversaryBirthday.setVisibility(View.VISIBLE);
              }else {
                  anniversaryBirthday.setVisibility(View.GONE);
                  anniversaryBirthday.setText(AnniversaryST);
              }
          }

        // Gender "1" and "2" select the Male and Female rows (positions 1 and 2); the gender
        // listener then turns the position into GenderId.
        if (GenderST.equals("1"))
            GenderSpinner.setSelection(1);
        else if (GenderST.equals("2"))
            GenderSpinner.setSelection(2);
        // The birthday field can be edited only when the stored birthdate is the text "null".
        // Otherwise BirthdateST is sent back unchanged.
        if(BirthdateST!=null&&BirthdateST.equals("null"))
            birthday.setVisibility(View.VISIBLE);
        else birthday.setVisibility(View.GONE);


        // append inserts the extras into the name fields. First name gets focus before its text is
        // added.
        LastName.append(LastNameST);
        FirstName.requestFocus();
        FirstName.append(FirstNameST);
    }
    /**
     * Copies every profile extra into fields. String extras can be null when absent; int extras
     * default to 0.
     */
    private void getActivityIntent() {
        Intent intent = getIntent();
        GenderST = intent.getStringExtra("Gender");
        FirstNameST = intent.getStringExtra("FirstName");
        LastNameST = intent.getStringExtra("LastName");
        BirthdateST = intent.getStringExtra("Birthdate");
        StatusST = intent.getStringExtra("Status");
        intentCountryId = intent.getStringExtra("CountryId");
        WifeST = intent.getStringExtra("Wife");
        AnniversaryST = intent.getStringExtra("Anniversary");
        intentCityId = intent.getIntExtra("CityId", 0);
        intentAreaName = intent.getStringExtra("AreaName");
        intentAreaId = intent.getIntExtra("AreaId", 0);
        // Example: CityId extra 14 and AreaId extra 0 give CityId "14" and AreaId "0". Both are
        // non-empty strings, so they pass the emptiness checks.
        AreaId = intentAreaId + "";
        CityId = intentCityId + "";

    }

    private void setEventsListner() {
        Calendar calendar = Calendar.getInstance();
        // The maximum date is set to now, so future dates cannot be picked, and the year list
        // opens first.
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setMaxDate(calendar);
        // The picker closes when the activity pauses.
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);
        dpd.setAccentColor(Color.parseColor("#424E5C"));
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog = UiConstants.dateDialogs.birthdate;
                // The same picker instance and fragment tag are used for all three date fields;
                // only dateDialog differs.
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
            public void onClick(View v) {
                // An area can only be chosen after a city. With no city, the city spinner shakes
                // and scrolls into view; otherwise AreaActivity is started with CityId passed as a
                // string extra.
                if (CityId.matches("")) {
                    YoYo.with(Techniques.Shake).playOn(CitySpinner);
                    focusOnView(CitySpinner);
                } else {
                    Intent intent = new Intent(EditProfile.this, AreaActivity.class);
                    intent.putExtra("CityId", CityId);
                    startActivityForResult(intent, areaRequestCode);
                }
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first and the body is built next. The connectivity check comes
                // last, so the loading dialog and the timeout are set up only when a request will
                // actually be sent.
                if (validateControls()) {
                    RequestBody profileEntity = setProfileEntity();
                    if (Dialogs.isConnectedDialog(EditProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(EditProfile.this);
                        loading.show();
                        // Arms the 10-second timeout runnable, which reports a server error if no
                        // callback cancels it in time.
                        handler.postDelayed(runnable, 10000);
                        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                                .updateProfile(profileEntity, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                                .enqueue(new Callback<DefaultResponse>() {
                                    @Override
                                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                        // Logs the pretty-printed response body as JSON at error
                                        // level.
                                        Log.e("Complete", new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                                        // The timeout is removed first so that it cannot fire
                                        // after this response has been handled.
                                        handler.removeCallbacks(runnable);
                                        if (loading != null)
                                            loading.dismiss();
                                        // With a null body only the dialog is dismissed. On
                                        // success, RESULT_OK goes back to the starting activity
                                        // and the screen closes; an unsuccessful body shows a
                                        // toast and keeps the screen open.
                                        if (response.body() != null) {
                                            if (response.body().getIsSucceeded()) {
                                                setResult(Activity.RESULT_OK);
                                                EditProfile.this.finish();
                                            } else
                                                Toast.makeText(EditProfile.this, "Please Complete the Required Fields", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                        // A null message is logged as "null" thanks to the string
                                        // concatenation.
                                        Log.e("CompleteFail", t.getMessage() + "");
                                        if (loading != null)
                                            loading.dismiss();
                                        handler.removeCallbacks(runnable);
                                        Toast.makeText(EditProfile.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Builds the JSON payload from the text fields and the chosen ids. BirthDate comes from
     * BirthdateST, which validateControls overwrites with the picked date, so this must run after
     * validation. Returns null if a JSONException occurs.
     */
    private RequestBody setProfileEntity() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("FirstName", FirstName.getText().toString().trim());
            json.put("LastName", LastName.getText().toString().trim());
            json.put("BirthDate", BirthdateST);
            json.put("MaritalStatusId", StatusId);
            json.put("Gender", GenderId);
            json.put("CountryId", intentCountryId);
            // The spouse and anniversary dates are sent only when their trimmed text is longer
            // than one character; empty fields are left out of the payload.
            if (SpouseBirthday.getText().toString().trim().length() > 1)
                json.put("WifeBirthdate", SpouseBirthday.getText().toString().trim());
            if (anniversaryBirthday.getText().toString().trim().length() > 1)
                json.put("AnniversaryDate", anniversaryBirthday.getText().toString().trim());
            // Example: CityId "7" with AreaId "" sends CityId "7" and no AreaId. CityId "7" with
            // AreaId "12" sends both.
            if (!CityId.matches("")) {
                json.put("CityId", CityId);
                if (!AreaId.matches(""))
                    json.put("AreaId", AreaId);
            } else {
                // With no chosen city, the intent's numeric city id is sent as a JSON number
                // instead of a string.
                json.put("CityId", intentCityId);
            }
            Log.e("Json", json.toString());
            // The JSON text is wrapped as an OkHttp body with an application/json UTF-8 media
            // type.
            return RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), json.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks run in this order and stop at the first failure: first name, last name, birthday
     * (only when editable), gender, city, status, then the spouse and anniversary dates when
     * married. Each failure shakes the field and scrolls it into view.
     */
    private boolean validateControls() {
        // Both name fields lose focus first, so only a failing field ends up focused.
        FirstName.clearFocus();
        LastName.clearFocus();
        if (FirstName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            return false;
        }
        if (LastName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            return false;
        }

        if(BirthdateST!=null&&BirthdateST.equals("null")) {
            if (birthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(birthday);
                focusOnView(birthday);
                birthday.requestFocus();
                return false;
            } else {
                // Side effect: the picked birthday is stored in BirthdateST so the payload uses
                // it. BirthdateST no longer equals "null" afterwards, so later saves skip this
                // check.
                BirthdateST =  birthday.getText().toString();
            }
        }

        if (GenderId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(GenderSpinner);
            focusOnView(GenderSpinner);
            return false;
        }
        if (CityId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            CitySpinner.requestFocus();
            return false;
        }

        if (StatusId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(StatusSpinner);
            focusOnView(StatusSpinner);
            return false;
        }
        // A married status requires both the spouse and the anniversary dates. They may be hidden
        // but prefilled when onCreate received stored values.
        if (StatusId.equals("2")) {
            if (SpouseBirthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(SpouseBirthday);
                focusOnView(SpouseBirthday);
                SpouseBirthday.requestFocus();
                return false;
            }
            if (anniversaryBirthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(anniversaryBirthday);
                focusOnView(anniversaryBirthday);
                anniversaryBirthday.requestFocus();
                return false;
            }

        }

        return true;
    }

    /**
     * The scroll is posted to the main looper so it runs after pending layout, using the view's
     * top within its parent as the scroll target.
     */
    private final void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getTop());
            }
        });
    }

    private void initUI() {
        // Keeps the soft keyboard hidden, installs the crash handler, and inflates the layout. The
        // layout must be inflated before initControls looks up views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,
                EditProfile.class, "EditProfile"));
        setContentView(R.layout.activity_edit__profile);
        initControls();
        initStatusSpinner();
        initGenderSpinner();

        // The arrow-shaped navigation icon closes this screen when tapped, without sending a
        // result.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent,
                MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfile.this.finish();
            }
        });

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.Edityourprofile_st));

        // The arrow is mirrored for Arabic; any other language leaves the icon's default
        // direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }


    }

    /**
     * Position 0 is a hint label, 1 means Single and 2 means Married. The listener maps positions
     * to StatusId and shows the spouse and anniversary fields only for 2; 0, -1 and no selection
     * all mean no status.
     */
    private void initStatusSpinner() {
        ArrayAdapter<String> StatusAdapter;
        if ((GlobalConstants.UserLanguage != null)
                && GlobalConstants.UserLanguage.equals("ar")) {
            String[] labels = {"الحالة الإجتماعية", "أعزب", "متزوج"};
            StatusAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, labels);
        } else {
            String[] labels = {"Marital Status", "Single", "Married"};

            StatusAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, labels);
        }

        StatusAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        StatusSpinner.setAdapter(StatusAdapter);
        StatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (position == 0) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (position == 1) {
                    StatusId = "1";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (position == 2) {
                    StatusId = "2";
                    SpouseBirthday.setVisibility(View.VISIBLE);
                    anniversaryBirthday.setVisibility(View.VISIBLE);
                } else if (position == -1) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                StatusId = "";
            }
        });
        // Starts on the hint row. onCreate may change this afterwards based on the Status extra.
        StatusSpinner.setSelection(0);
    }

    /**
     * Uses the same scheme as the status spinner: position 0 is the hint, 1 maps GenderId to "1"
     * and 2 maps it to "2"; anything else clears it.
     */
    private void initGenderSpinner() {
        ArrayAdapter<String> genderAdapter;
        if ((GlobalConstants.UserLanguage != null)
                && GlobalConstants.UserLanguage.equals("ar")) {
            String[] labels = {"الجنس", "ذكر", "أنثى"};
            genderAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, labels);
        } else {
            String[] labels = {"Gender", "Male", "Female"};
            genderAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, labels);
        }

        genderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        GenderSpinner.setAdapter(genderAdapter);
        GenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (position == 0) {
                    GenderId = "";
                } else if (position == 1) {
                    GenderId = "1";
                } else if (position == 2) {
                    GenderId = "2";
                } else if (position == -1) {
                    GenderId = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                GenderId = "";
            }
        });
        GenderSpinner.setSelection(0);
    }

    /**
     * Must run after setContentView; otherwise every lookup returns null.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        buttonSave = findViewById(R.id.buttonSave);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        birthday = findViewById(R.id.birthday);
        GenderSpinner = findViewById(R.id.GenderSpinner);
        StatusSpinner = findViewById(R.id.StatusSpinner);
        scrollview = findViewById(R.id.scrollview);
        SpouseBirthday = findViewById(R.id.SpouseBirthday);
        anniversaryBirthday = findViewById(R.id.anniversaryBirthday);
        CitySpinner = findViewById(R.id.CitySpinner);
        AreaEditText = findViewById(R.id.AreaEditText);
    }

    private void initCitySpinner() {
        // The cities request uses a fixed country id of "113" rather than the intent's CountryId;
        // on failure the city spinner stays empty and the error toast shows.
        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                .getAddressCities("113", GlobalConstants.UserLanguageValue).enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                // A null body leaves the city spinner without an adapter, and no error is shown.
                if (response.body() != null) {
                    cityItems = response.body();
                    if (cityItems != null)
                        setCityAdapterList();
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
                Toast.makeText(EditProfile.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the city spinner from the response, preselects the intent's city, and then attaches
     * the listener that turns selections into CityId and clears the area.
     */
    private void setCityAdapterList() {
        // Reset on every refill; it becomes true again below only when an area name came with the
        // intent.
        isFirst = false;
        if (cityItems.getCitiesList() != null) {
            if (cityNames != null) {
                cityNames.clear();
            }

            for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            // The hint goes in at index 0 after the names are added, so the city at list index i
            // sits at spinner position i+1.
            cityNames.add(0, getResources().getString(R.string.City_st));
            cityAdapter = setSpinner(this, cityAdapter, cityNames, CitySpinner);
        }
        // Example: a city with id 14 at list index 4 selects spinner position 5.
        if (intentCityId != 0) {
            for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                if (cityItems.getCitiesList().get(i).getId() == intentCityId)
                    CitySpinner.setSelection(i + 1);
            }
        }
        // When an area name was passed in, the following selection event is suppressed so that the
        // prefilled CityId, AreaId and area text survive preselection.
        if (intentAreaName != null && !intentAreaName.equals("null")) {
            isFirst = true;
            AreaEditText.setText(intentAreaName);
            Log.e("intentAreaName", intentAreaName + " !");
            Log.e("intentCityId", intentCityId + " !");
        }
        // Apart from the one suppressed event, every selection clears the area. Position 0 or -1
        // also clears the city; other positions look up the city id at position minus one.
        CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (!isFirst)
                    if (i == -1) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else if (i == 0) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else {
                        // The city is read through getSelectedItemPosition, less one for the hint
                        // row. Example: position 3 maps to the city at list index 2.
                        CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId() + "";
                        AreaId = "";
                        AreaEditText.setText("");
                    }

                // Cleared after any event, so at most one event is ever suppressed.
                isFirst = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (!isFirst) {
                    CityId = "";
                    AreaId = "";
                    AreaEditText.setText("");
                }
                isFirst = false;
            }
        });

    }

    /**
     * Creates a new adapter over the given list, attaches it with the shared item layouts, clears
     * the spinner's error, and returns the new adapter.
     */
    private ArrayAdapter<String> setSpinner(Activity activity, ArrayAdapter<String> adapter,
                                            ArrayList<String> arrayList, final MaterialSpinner mSpinner) {
        ArrayAdapter<String> mAdapter;
        mAdapter = new ArrayAdapter<String>(activity,
                R.layout.spinner_item, arrayList);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setError(null);

        return mAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == areaRequestCode) {
            if (resultCode == RESULT_OK) {
                AreaId = data.getStringExtra("AreaId");
                AreaEditText.setText(data.getStringExtra("AreaName"));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
