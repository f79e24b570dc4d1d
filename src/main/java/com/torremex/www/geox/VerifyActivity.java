/*
 * Checks an SMS verification code with the server and sends the user on to the next screen. On
 * create it reads the phone number passed in the intent, builds and animates the views, wires the
 * listeners, and starts a 60-second countdown that keeps the resend button disabled. Submitting a
 * code shows a loading dialog, guarded by a 15-second timeout runnable on the shared handler. The
 * Retrofit callback cancels that runnable, stores the returned tokens and flags in GlobalConstants
 * and in preferences, then opens one of three screens based on isCompleted and hasReferral. The
 * wrong-number dialog returns to sign-up, and mShouldFinish lets onStop finish this activity after
 * a shared-element transition.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.CheckValidationCode;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 17;
    /**
     * Seconds left in the resend countdown; each timer tick lowers it by one, and stopTime resets
     * it to 60.
     */
    int time = 60;
    private TextView NeedHelp, desc, wrong, seconds;
    private EditText codeEdit;
    private ImageView logo;
    private Button verifyButton, resendButton;
    private String userPhone;
    private CheckValidationCode checkValidationCode;
    private Timer timer;
    private TimerTask timerTask;
    private MaterialDialog loading;
    /**
     * Set when leaving through a scene transition, so the activity is finished in onStop instead
     * of right away and the shared views stay in place while the animation plays.
     */
    private boolean mShouldFinish = false;
    /**
     * Created with the activity on the main thread; it posts and cancels the loading timeout
     * runnable.
     */
    private Handler handler = new Handler();
    // Dismisses the loading dialog when no answer arrives in time
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // loading stays null until sendData first builds the dialog, so the timeout does
            // nothing before any request was sent.
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(VerifyActivity.this, "Something went wrong please try again later");
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation; this must run before
        // setContentView inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the caller gave no extra; the value appears in the wrong-number dialog
        // and, after a successful check, is saved with a "+" prefix.
        userPhone = getIntent().getStringExtra("userPhone");
        initUI();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWrongNumberDialog();
            }
        });
        wrong.setText(getResources().getString(R.string.WrongMobileNumber_st));
        // Starts the countdown at once, so resend stays disabled for the first minute on this
        // screen.
        updateTime();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend only runs when connected; it restarts the countdown before it asks for a
                // new SMS.
                if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
                    updateTime();
                    getNewSMS();
                }
            }
        });
        NeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:065550100"));
                startActivity(intent);
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both a hardware Enter key and the keyboard's done action submit through the
                // verify button, so the same length check runs; returning false leaves default
                // handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    verifyButton.performClick();
                }
                return false;
            }
        });
    }

    private void sendData() {
        // Codes shorter than 4 characters are rejected on the device with a shake, and no request
        // is sent.
        if (codeEdit.getText().length() < 4) {
            YoYo.with(Techniques.Shake).playOn(codeEdit);
            return;
        }
        if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
            String code = codeEdit.getText().toString();
            loading = Dialogs.initLoadingDialog(VerifyActivity.this);
            loading.show();
            // If neither callback arrives within 15000 ms, the runnable dismisses the dialog and
            // shows a toast; both callbacks remove it when they run.
            handler.postDelayed(runnable, 15000);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getValidationCode(code, GlobalConstants.TempSessionToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<CheckValidationCode>() {
                @Override
                public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
                    // A null body skips all handling, so the pending timeout is what dismisses the
                    // dialog after 15 seconds.
                    if (response.body() != null) {
                        checkValidationCode = response.body();
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        if (checkValidationCode.getIsSucceeded()) {
                            GlobalConstants.SessionToken = checkValidationCode.getSessionToken();
                            // The access token is kept with a "bearer " prefix already attached,
                            // both in memory and in the saved preference.
                            GlobalConstants.AccessToken = "bearer " + checkValidationCode.getAccessToken();
                            UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, VerifyActivity.this);
                            UtilityHelper.putPref("SessionToken", GlobalConstants.SessionToken, VerifyActivity.this);
                            // The temporary session token is dropped once the real session and
                            // access tokens are saved.
                            UtilityHelper.removePref("TempSessionToken", VerifyActivity.this);
                            // Saved as the string "true" or "false" through string concatenation.
                            UtilityHelper.putPref("isCompleted", checkValidationCode.getIsCompleted() + "", VerifyActivity.this);
                            // Prepends a plus sign before saving, so a passed value of "123" is
                            // stored as "+123".
                            userPhone = "+" + userPhone;
                            UtilityHelper.putPref("customerMobile", userPhone + "", VerifyActivity.this);
                            if (checkValidationCode.getUserCode() != null) {
                                UtilityHelper.putPref("UserCode", checkValidationCode.getUserCode(), VerifyActivity.this);
                            }
                            // Routing: completed with a referral goes to Master after a 1-second
                            // delay; completed without one goes to ReferralCode with CLEAR_TOP and
                            // NEW_TASK; not completed always goes to CompleteProfile, whatever
                            // hasReferral is.
                            if (checkValidationCode.getIsCompleted() && checkValidationCode.getHasReferral()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(VerifyActivity.this, Master.class);
                                        intent.putExtra("openAppCount", "openAppCount");
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);
                            } else if (checkValidationCode.getIsCompleted() && !checkValidationCode.getHasReferral()) {
                                Intent intent = new Intent(VerifyActivity.this, ReferralCode.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(VerifyActivity.this, CompleteProfile.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A rejected code clears the field and shows a dialog that must be
                            // confirmed; the user stays on this screen to try again.
                            YoYo.with(Techniques.Shake).playOn(codeEdit);
                            codeEdit.setText("");
                            showWrongVerificationDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                    // On a transport failure the timeout is cancelled and the dialog closed, so
                    // the timeout toast is not shown.
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            });
        }

    }

    private void animateControls() {
        // initUI hides both views first, and each appears after 400 ms, so its fade-in starts from
        // a hidden state.
        desc.postDelayed(new Runnable() {
            @Override
            public void run() {
                desc.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(desc);
            }
        }, 400);
        codeEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeEdit.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(codeEdit);
            }
        }, 400);
    }

    private void getNewSMS() {
        // The success response is ignored; only failures are logged, and the countdown was already
        // restarted by the caller.
        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().resendSMS(GlobalConstants.TempSessionToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + " !");
            }
        });
    }

    private void initUI() {
        // Sets the process-wide default handler for uncaught exceptions on every thread, replacing
        // any handler installed before it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), VerifyActivity.class, "VerifyActivity"));
        // Views can only be found after the layout is set; the code field is the view with id
        // PhoneEdit.
        setContentView(R.layout.verify_activity);
        NeedHelp = findViewById(R.id.NeedHelp);
        desc = findViewById(R.id.desc);
        codeEdit = findViewById(R.id.PhoneEdit);
        logo = findViewById(R.id.logo);
        verifyButton = findViewById(R.id.verifyButton);
        resendButton = findViewById(R.id.resendButton);
        wrong = findViewById(R.id.wrong);
        seconds = findViewById(R.id.seconds);
        desc.setVisibility(View.INVISIBLE);
        codeEdit.setVisibility(View.INVISIBLE);
        UtilityHelper.tintWidget(codeEdit, UiConstants.Colors.colorBlack);
        animateControls();
    }

    @Override
    public void onBackPressed() {
        // Back presses never leave this screen; a dialog is shown instead.
        Dialogs.cantBackDialog(this);
    }

    private void showWrongVerificationDialog() {
        new MaterialDialog.Builder(VerifyActivity.this)
                .content(R.string.WrongcodeDialog_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st).cancelable(false).show();
    }

    private void showWrongNumberDialog() {
        String updateMobile = getResources().getString(R.string.UpdateMobile_st);
        String content = updateMobile + " " +
                "\n" + userPhone;
        new MaterialDialog.Builder(this)
                .title(R.string.WrongMobileNumber_st)
                .content(content)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Choosing yes discards the temporary token and returns to SignUp;
                        // REORDER_TO_FRONT brings an existing SignUp instance in the task forward
                        // instead of creating a new one.
                        UtilityHelper.removePref("TempSessionToken", VerifyActivity.this);
                        Intent intent = new Intent(VerifyActivity.this, SignUp.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // On Lollipop and later, the logo and verify button are shared elements
                        // named "image" and "button", and finishing waits for onStop; older
                        // devices finish at once.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Pair<View, String> p1 = Pair.create(logo, "image");
                            Pair<View, String> p2 = Pair.create(verifyButton, "button");
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VerifyActivity.this, p1, p2);
                            startActivity(intent, options.toBundle());
                            mShouldFinish = true;
                        } else {
                            startActivity(intent);
                            finish();
                        }
                    }
                }).cancelable(false).show();

    }

    private void updateTime() {
        seconds.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        // Timer runs its task on a background thread, so the update is posted to the UI thread
        // because it changes views and time.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time -= 1;
                        // Trace: the first tick runs with no delay and takes 60 to 59, showing
                        // "00:59"; later ticks go down to "00:2", and the tick that reaches 1
                        // calls stopTime.
                        if (time <= 1) {
                            stopTime();
                        } else {
                            seconds.setText("00:" + time + "");
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTime() {
        YoYo.with(Techniques.Shake).playOn(resendButton);
        resendButton.setEnabled(true);
        // A cancelled Timer can't be reused, which is why updateTime builds a new one each time;
        // time goes back to 60 for the next countdown.
        timer.cancel();
        seconds.setText("00:00");
        seconds.setVisibility(View.INVISIBLE);
        time = 60;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set only by the transition path of the wrong-number dialog, so the activity finishes
        // once SignUp has covered it.
        if (mShouldFinish) {
            finish();
        }

    }
}
