/*
 * Loads the signed-in user's profile from the server and shows it, with a route into EditProfile
 * for changes. onCreate builds the screen through initUI, which hides the data fields. It then
 * enqueues a profile request. When the response arrives, it is stored in items, setUi fills the
 * text views, and animateControls fades them in. The edit icon copies items into Intent extras and
 * starts EditProfile with request code 1. onActivityResult fetches the profile again and repaints
 * when that screen returns RESULT_OK. items is the shared state: it stays null until the first
 * response arrives, and until then the edit icon does nothing.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.ProfileItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {


    private ImageView editProfile;
    private Toolbar toolbar;

    private TextView FullNameTextView;
    private TextView GenderTextView;
    private TextView SpouseTextView;
    private TextView MobileTextView;
    private TextView StatusTextView;
    private TextView birthdayTextView;
    private TextView anniversaryTextView;
    private TextView versionTextView;
    private TextView cityTextView;
    private TextView areaTextView;
    /**
     * Holds the last fetched profile. It is null until a response with a body arrives. setUi,
     * animateControls and the edit click handler all read it, and the click handler uses its null
     * state to ignore taps that come too early.
     */
    private ProfileItems items;
    private ProgressBar progressBar;

    private MaterialMenuDrawable materialMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Runs before the request below, which is built from GlobalConstants.AccessToken and
        // GlobalConstants.UserLanguageValue.
        UtilityHelper.getTokens(ProfileActivity.this);

        // The fetch is issued only when this check passes. Otherwise the progress bar stays hidden
        // and the fields stay INVISIBLE, as setInvisibility left them.
        if (Dialogs.isConnectedDialog(ProfileActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // enqueue runs the call in the background. Retrofit on Android delivers the callbacks
            // on the main thread, so they can touch views directly.
            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker()
                    .getProfileData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                            progressBar.setVisibility(View.GONE);
                            // Retrofit gives a null body for non-success HTTP codes. In that case
                            // nothing is filled and the fields remain hidden.
                            if (response.body() != null) {
                                items = response.body();
                                if (items != null) {
                                    setUi();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileItems> call, Throwable t) {
                            Log.e("Failure", t.getMessage() + "");
                            progressBar.setVisibility(View.GONE);
                            // A failure on the first load closes the whole screen, unlike a
                            // failure on the reload after an edit.
                            ProfileActivity.this.finish();
                        }
                    });
        }

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the first profile arrives do nothing, because no data exists to pass
                // to the editor.
                if (items != null) {
                    Intent intent = new Intent(ProfileActivity.this, EditProfile.class);
                    // REORDER_TO_FRONT brings an existing EditProfile instance in this task
                    // forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Concatenating with "" turns every value into text. A null getter result
                    // therefore arrives as the string "null", while CityId and AreaId are put with
                    // their own types.
                    intent.putExtra("Gender", items.getGenderType() + "");
                    intent.putExtra("FirstName", items.getFirstName() + "");
                    intent.putExtra("LastName", items.getLastName() + "");
                    intent.putExtra("Birthdate", items.getBirthDate() + "");
                    intent.putExtra("Country", items.getCountryName() + "");
                    intent.putExtra("CountryId", items.getCountryId() + "");
                    intent.putExtra("Status", items.getMeritalStatusType() + "");
                    intent.putExtra("Wife", items.getWifeBirthdate() + "");
                    intent.putExtra("Anniversary", items.getAnniversaryDate() + "");
                    intent.putExtra("CityId", items.getCityId());
                    intent.putExtra("AreaName", items.getAreaName() + "");
                    intent.putExtra("AreaId", items.getAreaId());

                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The version shown is this fixed text, not a value read from the installed package.
        versionTextView.setText("copyright \u00a9  Acme Apps 2019 \nVersion " + "1.0.9");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the edit screen triggers a reload. A cancelled edit leaves
        // the current values on screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // When there is no connection, the previously shown profile simply stays as it is.
            if (Connectivity.isConnected(ProfileActivity.this)) {
                progressBar.setVisibility(View.VISIBLE);
                RetrofitClient.getInstance(getApplicationContext())
                        .getAPIWorker()
                        .getProfileData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                        .enqueue(new Callback<ProfileItems>() {
                            @Override
                            public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                                progressBar.setVisibility(View.GONE);
                                if (response.body() != null) {
                                    // The new body replaces items, so a later edit tap passes the
                                    // refreshed values.
                                    items = response.body();
                                    setUi();
                                }
                            }

                            @Override
                            public void onFailure(Call<ProfileItems> call, Throwable t) {
                                // Unlike the first load, a failed reload keeps the screen open
                                // with the old values.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void initUI() {
        // Installs a process-wide handler for uncaught exceptions before anything else in the
        // screen is built.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ProfileActivity.class, "ProfileActivity"));

        // The layout must be inflated before initControls, because the findViewById lookups return
        // null without it.
        setContentView(R.layout.activity_profile);
        initControls();

        // The toolbar's navigation icon is drawn as a white arrow, and tapping it just finishes
        // the activity.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.this.finish();
            }
        });

        // The arrow is mirrored for "ar" and not mirrored for "en". Any other language leaves the
        // drawable's default setting.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        //Change the title on the toolbar
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.MyProfile_st));

        editProfile.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        // INVISIBLE rather than GONE keeps each field's layout space, so the later fade-ins do not
        // shift the layout.
        setInvisibility();
    }

    /**
     * Hides all the data fields. Anniversary and spouse are revealed again only for a married
     * status with a date present.
     */
    private void setInvisibility() {
        GenderTextView.setVisibility(View.INVISIBLE);
        FullNameTextView.setVisibility(View.INVISIBLE);
        birthdayTextView.setVisibility(View.INVISIBLE);
        StatusTextView.setVisibility(View.INVISIBLE);
        SpouseTextView.setVisibility(View.INVISIBLE);
        anniversaryTextView.setVisibility(View.INVISIBLE);
        MobileTextView.setVisibility(View.INVISIBLE);
        cityTextView.setVisibility(View.INVISIBLE);
        areaTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Caches the views used by the rest of the class. progressBar must be found here, because
     * initUI tints it right after this returns.
     */
    private void initControls() {

        toolbar = findViewById(R.id.toolbar);

        editProfile = findViewById(R.id.editProfile);


        FullNameTextView = findViewById(R.id.FullNameTextView);
        GenderTextView = findViewById(R.id.GenderTextView);
        birthdayTextView = findViewById(R.id.birthdayTextView);
        StatusTextView = findViewById(R.id.StatusTextView);
        SpouseTextView = findViewById(R.id.SpouseTextView);
        anniversaryTextView = findViewById(R.id.anniversaryTextView);
        MobileTextView = findViewById(R.id.MobileTextView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        versionTextView = findViewById(R.id.versionTextView);
        cityTextView = findViewById(R.id.cityTextView);
        areaTextView = findViewById(R.id.areaTextView);
    }

    /**
     * Copies items into the text views. A missing value shows a prompt string, and tapping that
     * prompt calls editProfile.performClick, so it opens the editor just like the edit icon.
     * Example: when getCityId() is null, both city and area show their prompts and both forward
     * taps.
     */
    private void setUi() {
        // The city id, not the city name, decides the branch. With an id but a null name, the city
        // view keeps whatever text the layout gave it.
        if (items.getCityId() != null) {
            if (items.getCityName() != null) {
                cityTextView.setText(items.getCityName());
            }
            if (items.getAreaName() != null) {
                areaTextView.setText(items.getAreaName());
            } else {
                areaTextView.setText(getResources().getString(R.string.Aria_st));
                areaTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editProfile.performClick();
                    }
                });
            }
        } else {
            cityTextView.setText(getResources().getString(R.string.City_st));
            cityTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
            areaTextView.setText(getResources().getString(R.string.Aria_st));
            areaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
        }
        // Status 1 shows single, and 2 shows married along with the dates. 0 shows a tappable
        // prompt. Any other value leaves the status view's text unchanged.
        if (items.getMeritalStatusType() == 1) {
            StatusTextView.setText(getResources().getString(R.string.Single_st));
        } else if (items.getMeritalStatusType() == 2) {
            StatusTextView.setText(getResources().getString(R.string.Married_st));

            if (items.getAnniversaryDate() != null) {
                // Dates arrive as ISO-like text; the part before "T" is kept, e.g.
                // "1990-05-01T00:00:00" becomes "1990-05-01". Text with no "T" is shown whole.
                String date = items.getAnniversaryDate();
                int endIndex = date.indexOf("T");
                if (endIndex >= 0) date = date.substring(0, endIndex);
                anniversaryTextView.setText(date);
            }
            if (items.getWifeBirthdate() != null) {
                // Same trim as the anniversary date: the text up to the first "T" is kept.
                String date = items.getWifeBirthdate();
                int endIndex = date.indexOf("T");
                if (endIndex >= 0) date = date.substring(0, endIndex);
                SpouseTextView.setText(date);
            }
        } else if (items.getMeritalStatusType() == 0) {
            StatusTextView.setText(getResources().getString(R.string.Status_st));
            StatusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
        }

        // Gender 1 is male and 2 is female. Any other number, 0 included, shows a prompt that
        // opens the editor.
        if (items.getGenderType() == 1) {
            GenderTextView.setText(getResources().getString(R.string.Male_st));
        } else if (items.getGenderType() == 2) {
            GenderTextView.setText(getResources().getString(R.string.Female_st));
        } else {
            GenderTextView.setText(getResources().getString(R.string.Gender_st));
            GenderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
        }

        // A null first or last name prints as "null" here, because of string concatenation.
        FullNameTextView.setText(items.getFirstName() + " " + items.getLastName());

        // The text must have more than one character. Empty or one-character text gets the prompt.
        // Example: "2000-01-02T08:00:00" is shown as "2000-01-02".
        if (items.getBirthDate() != null && items.getBirthDate().length() > 1) {
            String date = items.getBirthDate();
            int endIndex = date.indexOf("T");
            if (endIndex >= 0) date = date.substring(0, endIndex);
            birthdayTextView.setText(date);
        } else {
            birthdayTextView.setText(getResources().getString(R.string.Birthdate_st));
            birthdayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
        }

        // The trailing space is appended every time. A null number shows as "null ".
        MobileTextView.setText(items.getMobileNumber() + " ");

        // Runs after all texts are set, so each field appears with its final content.
        animateControls();
    }

    /**
     * Each field posts its own 250 ms delayed runnable on its view's message queue. They therefore
     * all appear together, making each view VISIBLE and then playing a fade-in-down animation on
     * it.
     */
    private void animateControls() {

        MobileTextView.postDelayed(new Runnable() {
            public void run() {
                MobileTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(MobileTextView);
            }
        }, 250);
        StatusTextView.postDelayed(new Runnable() {
            public void run() {
                StatusTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(StatusTextView);
            }
        }, 250);

        birthdayTextView.postDelayed(new Runnable() {
            public void run() {
                birthdayTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(birthdayTextView);
            }
        }, 250);

        GenderTextView.postDelayed(new Runnable() {
            public void run() {
                GenderTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(GenderTextView);
            }
        }, 250);

        FullNameTextView.postDelayed(new Runnable() {
            public void run() {
                FullNameTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(FullNameTextView);
            }
        }, 250);

        cityTextView.postDelayed(new Runnable() {
            public void run() {
                cityTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(cityTextView);
            }
        }, 250);
        areaTextView.postDelayed(new Runnable() {
            public void run() {
                areaTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(areaTextView);
            }
        }, 250);

        // Anniversary and spouse fade in only for status 2 and only when their dates are non-null,
        // matching what setUi filled. Otherwise they stay INVISIBLE.
        if (items.getMeritalStatusType() == 2) {
            StatusTextView.setText(getResources().getString(R.string.Married_st));

            if (items.getAnniversaryDate() != null) {
                anniversaryTextView.postDelayed(new Runnable() {
                    public void run() {
                        anniversaryTextView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown)
                                .playOn(anniversaryTextView);
                    }
                }, 250);
            }
            if (items.getWifeBirthdate() != null) {
                SpouseTextView.postDelayed(new Runnable() {
                    public void run() {
                        SpouseTextView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown)
                                .playOn(SpouseTextView);
                    }
                }, 250);
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Gives the default back behaviour, which finishes this screen and returns to the previous
     * one.
     */
    public void back() {
        super.onBackPressed();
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
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
