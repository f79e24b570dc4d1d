/*
 * Collects and validates a mobile number, posts it with device details to the verification
 * endpoint, and on success stores the returned temporary session token and opens VerifyActivity.
 * onCreate builds the views through initUI, reads device data through getRecourses and defaults
 * the country to Jordan. The send button then runs validateNumber, which leaves the normalized
 * number in userPhoneString, and sendNumber, which builds the JSON body from that field via
 * setMobileEntity. A 15-second handler timeout guards the request and is cancelled by either
 * Retrofit callback. onNewIntent replaces the country fields, and the activity finishes itself
 * after the hand-off, in onStop when a shared-element transition is running.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUp extends AppCompatActivity
{

    private EditText PhoneEdit;
    private EditText CodeEdit;
    private EditText CountryEdit;
    private Button button;
    private TextView Desc;
    private LinearLayout NumberLayout;
    private String DeviceName;
    private String DeviceID;
    private String DeviceEmail;
    private String DevicePlatform;
    private String LanguageId;
    /**
     * An empty string means no country is chosen, and validateNumber rejects that; onCreate seeds
     * it with "113" alongside the Jordan default.
     */
    private String CountryId;
    private String CallingCode;
    private String CountryName;
    /**
     * Holds the typed text at first; after a successful validateNumber it holds the calling code
     * plus the local number with no '+', e.g. "962791234567", and setMobileEntity adds the '+'
     * back.
     */
    private String userPhoneString;
    /**
     * Loading dialog shown during the request; the Retrofit callbacks and the timeout runnable
     * dismiss it, checking it for null first.
     */
    private MaterialDialog loading;
    private DataResponse dataResponse;
    /**
     * Sent as NotificationToken and cached in preferences under "playerId".
     */
    private String playerId;
    /**
     * Schedules the timeout runnable; sendNumber posts it and both Retrofit callbacks remove it,
     * so it fires only when no answer arrives within 15 seconds.
     */
    private Handler handler = new Handler();
    // Timeout for the verification request
    private Runnable runnable = new Runnable()
    {
        public void run()
        {
            // The runnable is posted only from sendNumber after loading has been assigned, so the
            // dismiss-and-toast branch is the usual path. The finish branch runs only if the
            // dialog reference is null.
            if (loading != null)
            {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, "Something went wrong please try again later");
            } else
            {
                finish();
            }
        }
    };
    /**
     * Set once VerifyActivity has been started with a shared-element transition, telling onStop to
     * finish this activity; onCreate resets it to false.
     */
    private boolean mShouldFinish;
    private ImageView logo;
    private AppCompatCheckBox termsCheck;
    private TextView termsText;
    private TextView PrivacyPolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: initUI inflates the layout and binds the view fields, so it must run
        // before any listener is attached or any view text is set.
        super.onCreate(savedInstanceState);
        playerId = "";
        CountryId = "";
        mShouldFinish = false;
        initUI();


        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // validateNumber rewrites userPhoneString, so it must run before sendNumber, which
                // reads that field into the request body.
                if (validateNumber())
                {
                    // The terms have to be accepted before the number is sent.
                    if (!termsCheck.isChecked())
                    {
                        YoYo.with(Techniques.Shake).playOn(termsCheck);
                    } else if (Dialogs.isConnectedDialog(SignUp.this, false))
                    {
                        sendNumber();
                    }
                }


            }
        });

        // Opens the country list; onNewIntent is where this activity reads the CountryId,
        // CallingCode and CountryName extras into its fields.
        CountryEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(SignUp.this, CountriesActivity.class));
            }
        });

        termsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both policy links open SignUpRecourse, and the IsTerms extra picks its toolbar
                // title; it is true here and false for the privacy link.
                Intent TermIntent = new Intent(SignUp.this, SignUpRecourse.class);
                TermIntent.putExtra("IsTerms", true);
                startActivity(TermIntent);
            }
        });

        PrivacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent recourseIntent = new Intent(SignUp.this, SignUpRecourse.class);
                recourseIntent.putExtra("IsTerms",false);
                startActivity(recourseIntent);
            }
        });

        // Enter on a hardware keyboard or the IME Done action submits by clicking the send button,
        // so validation runs exactly as for a tap; returning false leaves the event unconsumed.
        PhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    button.performClick();
                }
                return false;
            }
        });
        getRecourses();
        // The default country label follows the app language in GlobalConstants.UserLanguage,
        // while the id and code are the same in both branches; choosing another country in
        // onNewIntent replaces all three.
        if (GlobalConstants.UserLanguage.equals("ar"))
        {
            CountryEdit.setText("الاردن");
            CodeEdit.setText("+962");
            CountryId = "113";
        } else
        {
            CountryEdit.setText("Jordan");
            CodeEdit.setText("+962");
            CountryId = "113";
        }


    }


    /**
     * Checks connectivity again, shows the loading dialog and arms the 15000 ms timeout before
     * enqueuing, so the dialog is already assigned when the timeout or a callback reads it. It
     * expects validateNumber to have just filled userPhoneString.
     */
    private void sendNumber()
    {
        if (Dialogs.isConnectedDialog(SignUp.this, false))
        {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 15000);
            playerId = UtilityHelper.getPref("playerId", SignUp.this);
            // A null stored id is replaced by the current push subscription user id, which is then
            // cached for later runs.
            if (playerId == null)
            {
                playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                UtilityHelper.putPref("playerId", playerId, SignUp.this);
            }
            Log.e("playerId", playerId + " !");
            RequestBody mobileEntity = setMobileEntity(playerId);

            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                    .postVerifyMobileNumber(mobileEntity, GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>()
            {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response)
                {
                    // Any answer cancels the timeout first, so the timeout cannot dismiss the
                    // dialog or show its toast after the result is handled.
                    handler.removeCallbacks(runnable);
                    if (response.body() != null)
                    {
                        dataResponse = response.body();
                        if (dataResponse == null)
                        {
                            if (loading != null)
                            {
                                loading.dismiss();
                            }
                            UtilityHelper.showToast(SignUp.this, "onResponse Something went wrong Please Try Later");
                            return;
                        }

                        // On success the data field is the temporary session token, kept both in
                        // GlobalConstants and in preferences under "TempSessionToken" before
                        // VerifyActivity is opened with the normalized number as "userPhone".
                        if (dataResponse.getIsSucceeded())
                        {
                            GlobalConstants.TempSessionToken = dataResponse.getData();
                            UtilityHelper.putPref("TempSessionToken", GlobalConstants.TempSessionToken, SignUp.this);
                            if (loading != null)
                            {
                                loading.dismiss();
                            }
                            Intent sendSMSIntent = new Intent(SignUp.this, VerifyActivity.class);
                            sendSMSIntent.putExtra("userPhone", userPhoneString);

                            // On API 21 and above, the logo and button are shared with
                            // VerifyActivity under the transition names "image" and "button",
                            // which the target views need to carry for the animation to match.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                Pair<View, String> p1 = Pair.create(logo, "image");
                                Pair<View, String> p2 = Pair.create(button, "button");
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SignUp.this, p1, p2);

                                startActivity(sendSMSIntent, options.toBundle());
                                // Finished in onStop so the shared element transition can run
                                mShouldFinish = true;

                            } else
                            {
                                startActivity(sendSMSIntent);
                                finish();

                            }
                        } else
                        {
                            // When the first error has code 8, the NeedToWait message is shown;
                            // any other code, or no errors at all, shows the generic mobile number
                            // message. Every failure branch shakes the phone field.
                            if (dataResponse.getErrors() != null && dataResponse.getErrors().size() > 0)
                            {
                                if (dataResponse.getErrors().get(0).getErrorCode() == 8)
                                {
                                    if (loading != null)
                                    {
                                        loading.dismiss();
                                    }
                                    YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                    PhoneEdit.setError(getResources().getString(R.string.NeedToWait_st));

                                } else
                                {
                                    if (loading != null)
                                    {
                                        loading.dismiss();
                                    }
                                    YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                    PhoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                                }

                            } else
                            {
                                if (loading != null)
                                {
                                    loading.dismiss();
                                }
                                YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                PhoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                            }
                        }

                    } else
                    {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                        {
                            loading.dismiss();
                        }
                        UtilityHelper.showToast(SignUp.this, "Code !=200 Please Try Again " + response.code());
                    }

                    // This check runs after, and apart from, the body branches above, so it
                    // applies to any status other than 200 or 201.
                    if (response.code() != 200 && response.code() != 201)
                    {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                        {
                            loading.dismiss();
                        }
                        UtilityHelper.showToast(SignUp.this, "Code !=200 Please Try Again " + response.code());
                    }


                }

                // Network failures and failures to build the request or read the response land
                // here; the timeout is cancelled and the dialog closed so the user can press send
                // again.
                @Override
                public void onFailure(Call<DataResponse> call, Throwable t)
                {
                    Log.e("onFailure", t.getMessage() + " !");
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                    {
                        loading.dismiss();
                    }
                    UtilityHelper.showToast(SignUp.this, "onFailure Something went wrong Please Try Later");
                }
            });
        }
    }

    /**
     * Builds the JSON body from fields set by getRecourses, validateNumber and the country
     * selection; MobileNumber gets its '+' back, e.g. "962791234567" becomes "+962791234567".
     * Returns null if a JSONException occurs.
     */
    private RequestBody setMobileEntity(String notificationToken)
    {
        RequestBody requestBody = null;
        MediaType postType = MediaType.parse("application/json; charset=utf-8");
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MobileNumber", "+" + userPhoneString);
            jsonObject.put("DeviceId", DeviceID);
            jsonObject.put("DevicePlatform", DevicePlatform);
            jsonObject.put("DeviceName", DeviceName);
            jsonObject.put("DeviceEmail", DeviceEmail);
            jsonObject.put("Language", LanguageId);
            jsonObject.put("NotificationToken", notificationToken);
            jsonObject.put("CountryId", CountryId);

            Log.e("SignUpJson", jsonObject.toString() + "  !");
            requestBody = RequestBody.create(postType, jsonObject.toString());
        } catch (JSONException e)
        {
            return null;
        }

        return requestBody;
    }


    /**
     * Clears old errors and rejects a missing country. It then strips a leading "0", "00" or '+'
     * and requires 9 to 10 parseable digits before prepending the calling code. Example:
     * "0791234567" loses its first zero to give "791234567" (9 chars, accepted), and with "+962"
     * in CodeEdit ends as "962791234567". Each false return marks the field; only a true result
     * leaves userPhoneString ready for sendNumber.
     */
    private boolean validateNumber()
    {
        userPhoneString = "";
        PhoneEdit.setError(null);
        CountryEdit.setError(null);
        userPhoneString = PhoneEdit.getText().toString().trim();


        if (CountryId.matches(""))
        {

            YoYo.with(Techniques.Shake).playOn(CountryEdit);
            CountryEdit.setError(getResources().getString(R.string.PleaseselectCountry_st));

            return false;
        }


        // Strip leading prefixes before the local number is checked
        if (userPhoneString.length() > 1)
        {
            if (userPhoneString.startsWith("0"))
            {
                // replaceFirst takes a regex, but "0" matches only a literal zero, so just the
                // leading zero is dropped.
                userPhoneString = userPhoneString.replaceFirst("0", "");

            }
        }

        if (userPhoneString.length() > 2)
        {
            if (userPhoneString.startsWith("00"))
            {
                userPhoneString = userPhoneString.replaceFirst("00", "");

            }
        }

        if (userPhoneString.length() > 1)
        {
            if (userPhoneString.startsWith("+"))
            {
                // replace removes every '+', not only the leading one.
                userPhoneString = userPhoneString.replace("+", "");
            }
        }

        // An empty entry only shakes the field, with no error text.
        if (userPhoneString.matches(""))
        {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            return false;
        }


        if (!isLong(userPhoneString))
        {
            PhoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            return false;
        }


        // The limits apply to the local part before the calling code is added: 11 or more
        // characters fail here, fewer than 9 fail below.
        if (userPhoneString.length() > 10)
        {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            return false;
        }

        if (userPhoneString.length() < 9)
        {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            return false;
        }


        // CodeEdit holds text such as "+962"; its plus is dropped so the stored number is digits
        // only.
        userPhoneString = CodeEdit.getText().toString() + userPhoneString;
        if (userPhoneString.length() > 1)
        {
            if (userPhoneString.startsWith("+"))
            {
                userPhoneString = userPhoneString.replace("+", "");

            }
        }
        return true;
    }


    private void initUI()
    {
        // setContentView must come before initControls, because findViewById finds nothing without
        // the layout, and animateControl needs the bound NumberLayout and Desc. The default
        // uncaught exception handler is replaced for every thread with CustomExceptionHandler.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), SignUp.class, "SignUp"));
        setContentView(R.layout.sign_up);
        initControls();
        animateControl();

    }


    private void animateControl()
    {
        // Hides the number block and the description, then fades both in after 500 ms; each
        // delayed action is posted on its own view.
        NumberLayout.setVisibility(View.INVISIBLE);
        Desc.setVisibility(View.INVISIBLE);

        NumberLayout.postDelayed(new Runnable()
        {
            public void run()
            {
                NumberLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(NumberLayout);
            }
        }, 500);

        Desc.postDelayed(new Runnable()
        {
            public void run()
            {
                Desc.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(Desc);
            }
        }, 500);


    }

    private void initControls()
    {
        logo = findViewById(R.id.logo);
        PhoneEdit = findViewById(R.id.PhoneEdit);
        CodeEdit = findViewById(R.id.CodeEdit);
        CountryEdit = findViewById(R.id.CountryEdit);
        button = findViewById(R.id.button);
        Desc = findViewById(R.id.Desc);
        NumberLayout = findViewById(R.id.NumberLayout);
        termsText = findViewById(R.id.termsText);
        termsCheck = findViewById(R.id.termsCheck);
        PrivacyPolicy = findViewById(R.id.PrivacyPolicy);

    }

    /**
     * True exactly when Long.parseLong can parse the text; validateNumber uses it to reject
     * entries containing other characters.
     */
    public static boolean isLong(String input)
    {
        try
        {
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Fills the device fields sent by setMobileEntity: a device name, Settings.Secure.ANDROID_ID,
     * fixed email and platform values, and a language id of "1" when the device locale language is
     * "ar", else "2". This follows the device locale, while the country default in onCreate
     * follows GlobalConstants.UserLanguage.
     */
    private void getRecourses()
    {
        DeviceName = UtilityHelper.getDeviceName();
        DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceEmail = "DeviceEmail";
        DevicePlatform = "2";
        String LocaleLanguage = Locale.getDefault().getLanguage();
        if (LocaleLanguage.equals("ar"))
        {
            LanguageId = "1";
        } else
        {
            LanguageId = "2";
        }
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        // Takes the chosen country from the new intent's extras, which must be present, clears any
        // country error and shows the name and "+" plus calling code. The cursor is then moved to
        // the end of the phone text.
        super.onNewIntent(intent);
        CountryEdit.setError(null);
        CountryId = intent.getExtras().getString("CountryId");
        CallingCode = intent.getExtras().getString("CallingCode");
        CountryName = intent.getExtras().getString("CountryName");
        CountryEdit.setText(CountryName);
        CodeEdit.setText("+" + CallingCode);
        PhoneEdit.setSelection(PhoneEdit.getText().toString().length());


    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes this activity directly, with no transition.
        finish();
    }


    @Override
    public void onStop()
    {
        // Finishing here, not right after startActivity, lets the shared-element transition to
        // VerifyActivity run before this activity goes away.
        super.onStop();
        if (mShouldFinish)
        {
            finish();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


}
