/*
 * Asks for a six-character referral code, sends it to the server, and then moves on to Master.
 * initUI inflates the layout and puts upper-casing and 6-character filters on the field. The
 * button handler checks connectivity, strips whitespace, runs validateCode, shows a loading dialog
 * with a 15 second dismiss timer, and enqueues putReferralCode. Success opens Master. Error codes
 * 9, 10 and 11 clear the field and show a matching error. Success, skip and back all open Master
 * with the same "openAppCount" extra.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralCode extends AppCompatActivity {

    private TextView description;
    private TextView SkipTxt;

    /**
     * The first error code from the most recent unsuccessful response.
     */
    private int errorValue;

    private Button ReferralButton;
    private EditText ReferralEdit;
    /**
     * Rewritten on each button press before validateCode reads it.
     */
    private String enteredReferral;
    private MaterialDialog loading;

    /**
     * Created while the activity is constructed on the main thread, so the runnable is posted to
     * the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Dismisses the loading dialog if no callback has arrived after the delay. Both callbacks
     * remove it, so it fires only on a slow request, and it does not cancel the call itself.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Log.e("run", " !");
            if (loading != null)
                loading.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(ReferralCode.this);

        ReferralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dialogs.isConnectedDialog(ReferralCode.this,false)) {
                    // Disabling blocks repeated submits while one is in flight. The button is
                    // enabled again when validation fails for length and in both callbacks.
                    ReferralButton.setEnabled(false);

                    // Whitespace, inner spaces too, is removed before the length check; the
                    // filters have already upper-cased the code and capped it at 6 characters.
                    enteredReferral = ReferralEdit.getText().toString().replaceAll("\\s+", "");

                    // On a rejected code, no dialog, timer or request is started.
                    if (!validateCode())
                        return;

                    ReferralEdit.setError(null);
                    loading = Dialogs.initLoadingDialog(ReferralCode.this);
                    loading.show();
                    // Delay of 15000 ms, that is, 15 seconds, before the runnable above closes the
                    // dialog.
                    handler.postDelayed(runnable, 15000);
                    RetrofitClient.getInstance(getApplicationContext())
                            .getAPIWorker()
                            .putReferralCode(enteredReferral, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                            .enqueue(new Callback<DefaultResponse>() {
                                @Override
                                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                    // Gson serialises the body for the log. A null body is logged
                                    // as "null !".
                                    Log.e("onResponse" , new Gson().toJson(response.body())  + " !");
                                    handler.removeCallbacks(runnable);
                                    if (loading != null && loading.isShowing())
                                        loading.dismiss();
                                    ReferralButton.setEnabled(true);

                                    // A null body, as Retrofit gives for non-success HTTP codes,
                                    // only re-enables the button, with no message to the user.
                                    if (response.body() != null) {
                                        DefaultResponse defaultResponse = response.body();
                                        if ((defaultResponse.getIsSucceeded())) {
                                            // The extra's value is the same text as its key. Skip
                                            // and back send the identical pair.
                                            Intent intent = new Intent(ReferralCode.this, Master.class);
                                            intent.putExtra("openAppCount", "openAppCount");
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // Only the first error in the list is considered. A
                                            // code other than 9, 10 or 11 leaves the field as
                                            // typed, with no visible feedback.
                                            errorValue = defaultResponse.getErrors().get(0).getErrorCode();
                                            Log.e("errorValue" , errorValue + "!");
                                            if (errorValue == 9) {
                                                YoYo.with(Techniques.Shake)
                                                        .playOn(ReferralEdit);
                                                ReferralEdit.setText("");
                                                ReferralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));
                                            } else if (errorValue == 10) {
                                                YoYo.with(Techniques.Shake)
                                                        .playOn(ReferralEdit);
                                                ReferralEdit.setText("");
                                                ReferralEdit.setError(getResources().getString(R.string.Youalreadyappliedareferralcode_st));
                                            } else if (errorValue == 11) {
                                                YoYo.with(Techniques.Shake)
                                                        .playOn(ReferralEdit);
                                                ReferralEdit.setText("");
                                                ReferralEdit.setError(getResources().getString(R.string.Youcantapplyyourownreferralcode_st));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                    Log.e("onFailure" , t.getMessage() + " !");
                                    ReferralButton.setEnabled(true);
                                    handler.removeCallbacks(runnable);
                                    if (loading != null)
                                        loading.dismiss();
                                    // This fixed English text is shown whatever the failure was.
                                    Toast.makeText(ReferralCode.this, "Server Internal Error Please Try Later", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        SkipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReferralCode.this, Master.class);
                intent.putExtra("openAppCount", "openAppCount");
                // CLEAR_TOP with NEW_TASK is used here, while the success path adds no flags and
                // back uses CLEAR_TOP alone.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        ReferralEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the keyboard's Done action runs the same path as tapping
                // the button. Returning false leaves the event unconsumed, so the editor's default
                // handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    ReferralButton.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Returns true only for a code of at least 6 characters whose request URL parses. Empty input
     * just shakes the field, while 1 to 5 characters also shows a toast. Example: "AB 12" is
     * stripped to "AB12", 4 characters, so a toast is shown. Since the filter caps input at 6,
     * only exactly 6 passes.
     */
    private boolean validateCode() {
        if (enteredReferral.length() < 1) {
            YoYo.with(Techniques.Shake)
                    .playOn(ReferralEdit);

            ReferralButton.setEnabled(true);
            return false;

        } else if (enteredReferral.length() < 6) {

            YoYo.with(Techniques.Shake)
                    .playOn(ReferralEdit);

            UtilityHelper.showToast(this, getResources().getString(R.string.minumumCharReferral_st));
            ReferralButton.setEnabled(true);
            return false;
        }
        try {
            // The URL object is thrown away. Only whether BASE_URL plus the code parses as a URL
            // matters.
            new URL(RetrofitClient.BASE_URL + "Profile/AddReferralCode?referralId=" + enteredReferral);
        } catch (MalformedURLException e) {
            ReferralEdit.setText("");
            ReferralEdit.setError(getResources().getString(R.string.Wrongreferralcode_st));
            YoYo.with(Techniques.Shake)
                    .playOn(ReferralEdit);
            return false;
        }
        return true;
    }


    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initControls();

        // setFilters replaces any filters the layout declared. AllCaps upper-cases typed letters,
        // and LengthFilter(6) drops input past six characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter(6);
        ReferralEdit.setFilters(filters);
    }

    private void initControls() {

        description = findViewById(R.id.description);
        SkipTxt = findViewById(R.id.SkipTxt);

        ReferralButton = findViewById(R.id.ReferralButton);
        ReferralEdit = findViewById(R.id.ReferralEdit);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back always opens Master and finishes this screen, instead of returning to the previous
     * screen.
     */
    public void back() {
        Intent intent = new Intent(this, Master.class);
        intent.putExtra("openAppCount", "openAppCount");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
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
