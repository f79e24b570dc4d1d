/*
 * Shows the launch screen: it sets the app locale, fades in the logo and then sends the user on to
 * one of three screens. onCreate may first post a crash report carried in the launching intent. It
 * then applies the saved or device language and starts the logo animation. When the animation
 * ends, getAppVersion asks the server for a minimum version if the device is online; otherwise, or
 * when that call gives nothing usable, pathToGo is used. pathToGo posts one of three navigation
 * runnables on the shared handler, and forceUpdate shows update dialogs that either close the app
 * or fall back to pathToGo. Language and session values live in static GlobalConstants fields that
 * later network calls read.
 */
package com.torremex.www.geox;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.ApplicationVersion;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.storyboard.StoryBoardActivity;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {

    /**
     * Shared by pathToGo and getAppVersion; removeCallbacks in getAppVersion only cancels
     * runnables that were posted on this same instance.
     */
    private final Handler handler = new Handler();
    private ImageView logo;
    private String ClassName;
    private String StackTrace;
    /**
     * Filled from the "isCompleted" preference in onCreate; pathToGo treats only the exact string
     * "true" as a finished profile, and null or any other value leads to CompleteProfile.
     */
    private String isCompleted = null;
    private ApplicationVersion versionItems;
    /**
     * Stays 0 if the package lookup fails, so any positive version number from the server then
     * compares as newer.
     */
    private int versionCode = 0;
    /**
     * getAppVersion sends its request only while this is true; a response with a body sets it
     * false, so any later call skips the request.
     */
    private boolean isUpdate = true;
    /**
     * Runs 500 ms after pathToGo, then waits a further 1000 ms on a separate Handler before
     * opening Master, about 1.5 s in total. That inner post is not on the field handler, so
     * removeCallbacks there cannot cancel it once the outer runnable has run.
     */
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Splash.this, Master.class);
                    i.putExtra("openAppCount", "openAppCount");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }, 1000);
        }
    };
    /**
     * Opens StoryBoardActivity and animates the logo as a shared element under the transition name
     * "image" when the API level allows it; any exception from the animated start falls back to a
     * plain start followed by finish.
     */
    private Runnable signUpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(Splash.this, StoryBoardActivity.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, logo, "image");
                    startActivity(i, options.toBundle());
                    // The screen is not finished here, so the shared-element transition still has
                    // this screen's logo to animate from; onStop finishes it once the new screen
                    // covers it.
                    mShouldFinish = true;
                } catch (Exception e) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        }
    };
    /**
     * Set by the animated branches of the navigation runnables and read in onStop.
     */
    private boolean mShouldFinish = false;
    /**
     * Same pattern as signUpRunnable, with CompleteProfile as the target.
     */
    private Runnable completeProfileRunnable = new Runnable() {

        @Override
        public void run() {
            final Intent i = new Intent(Splash.this, CompleteProfile.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, logo, "image");
                    startActivity(i, options.toBundle());
                    mShouldFinish = true;
                } catch (Exception e1) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    };
    private boolean paused = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so a crash report in the launching intent's extras is sent before any UI
        // work starts.
        sendStackTrace(getIntent());
        UtilityHelper.getTokens(this);
        // Null on first launch; setLanguage then picks a language from the device locale and saves
        // it.
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        isCompleted = UtilityHelper.getPref("isCompleted", this);
        // Fixed platform code; the same literal is sent as "Platform" in setErrorEntity.
        GlobalConstants.UserDevicePlatform = "2";

        // Runs before setUI, so setContentView inflates the layout with resources in the chosen
        // locale.
        setLanguage();

        setUI();


        // setLanguage always leaves UserLanguage non-null, so this maps "ar" to "1" and every
        // other language to "2". The network calls in getAppVersion run later, after the animation
        // delays, and read this value.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                GlobalConstants.UserLanguageValue = "1";
            else
                GlobalConstants.UserLanguageValue = "2";
        }
    }

    /**
     * Posts the report only when both extras are present. The callbacks are empty, so the response
     * and any failure are ignored, and navigation does not wait for the call. It sends whatever
     * UserLanguageValue holds at that moment, because onCreate sets the value only after this
     * call.
     */
    private void sendStackTrace(Intent intent) {
        ClassName = intent.getStringExtra("ClassName");
        StackTrace = intent.getStringExtra("StackTrace");
        if (ClassName != null && StackTrace != null) {
            RequestBody params = setErrorEntity();

            RetrofitClient.getInstance(this).getAPIWorker().postException(params, GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {

                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {


                }
            });
        }
    }

    /**
     * Builds the JSON body from the two fields read in sendStackTrace, each with a trailing space
     * appended. The version field is a fixed string rather than the installed version code.
     * Returns null if building the JSON throws.
     */
    private RequestBody setErrorEntity() {
        RequestBody params = null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("ClassName", ClassName + " ");
            jObject.put("StackTrace", StackTrace + " ");
            jObject.put("Platform", "2");
            jObject.put("ApplicationVersion", "1.0.8");
            // The media type names UTF-8, so the JSON text is encoded in that charset.
            params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObject.toString());
        } catch (JSONException jsonException) {
            Log.e("JSONException", "JSONException");
        }
        return params;
    }

    /**
     * Checks the installed version code against the server's minimum. Every outcome that does not
     * lead to forceUpdate ends in pathToGo, so a failed check never leaves the user stuck on this
     * screen.
     */
    private void getAppVersion() {
        if (isUpdate) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("versionCode", "versionCode");
            }

            RetrofitClient.getInstance(this).getAPIWorker().getApplicationVersion("1", versionCode + "", GlobalConstants.UserLanguageValue).enqueue(new Callback<ApplicationVersion>() {
                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
                    if (response.body() != null) {
                        versionItems = response.body();
                        // Cancels any navigation already queued on the handler, so the update
                        // decision below is the only one that moves the user on.
                        handler.removeCallbacks(masterRunnable);
                        handler.removeCallbacks(completeProfileRunnable);
                        handler.removeCallbacks(signUpRunnable);
                        isUpdate = false;
                        if (versionItems.getVersionNumber() != null) {
                            Log.e("versionItems", "versionItems.getVersionNumber()=" + versionItems.getVersionNumber());
                            // The server value must be a decimal integer string for parseInt.
                            // Example: installed 12 and server "14" leads to forceUpdate; server
                            // "12" or lower goes through pathToGo.
                            if (versionCode < Integer.parseInt(versionItems.getVersionNumber())) {
                                forceUpdate();
                            } else {
                                pathToGo();
                            }
                        } else {
                            pathToGo();
                        }

                    } else {
                        // An empty body (for example an HTTP error) is treated like "no update
                        // needed".
                        pathToGo();
                    }
                }

                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {

                    // Network failure also continues normally.
                    pathToGo();
                }
            });
        }

    }

    /**
     * Hides the logo, shows it after 400 ms and fades it down over 1500 ms. Connectivity is
     * checked only in the animation's end callback, so the earliest navigation starts about 400 +
     * 1500 + 500 = 2400 ms after launch, plus 1000 ms more for Master.
     */
    private void setUI() {
        setContentView(R.layout.splash);
        logo = findViewById(R.id.logo);
        // INVISIBLE keeps the logo's layout space, so the fade-in lands in the final position
        // without shifting the layout.
        logo.setVisibility(View.INVISIBLE);

        logo.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.FadeInDown)
                        .duration(1500)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (Connectivity.isConnected(getApplicationContext()))
                                    getAppVersion();
                                else
                                    pathToGo();
                            }
                        }).playOn(logo);

            }
        }, 400);


    }

    /**
     * A saved language wins. Without one, an Arabic device locale gives "ar" and any other locale
     * gives "en". The chosen value is saved afterwards, so later launches reuse it.
     */
    private void setLanguage() {

        if (GlobalConstants.UserLanguage == null) {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                GlobalConstants.UserLanguage = "ar";
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config,
                        null);

            } else {
                GlobalConstants.UserLanguage = "en";
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config,
                        null);
            }
        } else {
            Locale locale = new Locale(GlobalConstants.UserLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config,
                    null);
        }
        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown.
    }

    @Override
    public void onStop() {
        super.onStop();

        // Completes the finish deferred by the animated branches of the navigation runnables.
        if (mShouldFinish) {
            finish();
        }
    }

    /**
     * Picks the next screen 500 ms from now. With no SessionToken the user goes to
     * StoryBoardActivity. With a token and isCompleted "true" the user goes to Master. With a
     * token and null or any other value the user goes to CompleteProfile.
     */
    private void pathToGo() {
        if (GlobalConstants.SessionToken != null) {
            if (isCompleted != null) {
                if (isCompleted.equals("true")) {
                    handler.postDelayed(masterRunnable, 500);
                } else {
                    handler.postDelayed(completeProfileRunnable, 500);
                }
            } else {
                handler.postDelayed(completeProfileRunnable, 500);
            }
        } else {
            handler.postDelayed(signUpRunnable, 500);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    /**
     * Handles three cases. If the update is forced and has a deadline, a passed deadline shows a
     * dialog whose cancel closes the screen, while a future deadline shows the date and lets
     * cancel continue through pathToGo. If the update is forced with no deadline, cancel closes
     * the screen. If the update is not forced, cancel continues through pathToGo. Every dialog
     * here is non-cancelable, so only its two buttons close it.
     */
    private void forceUpdate() {
        if (versionItems.getForceUpdate()) {

            if (versionItems.getLastDateToUpdate() != null) {
                // Replacing "T" with a space turns the ISO-style timestamp into the "yyyy-MM-dd
                // HH:mm:ss" pattern of formatter.
                String date = versionItems.getLastDateToUpdate().replace("T", " ");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date newDate = formatter.parse(date);
                    // parse(String) reads from the start and ignores trailing text, so this keeps
                    // only the date part for display. Both parses use the device's default time
                    // zone.
                    Date newDate2 = formatter2.parse(date);
                    android.text.format.DateFormat df = new android.text.format.DateFormat();
                    // getDateFormat returns the device's date format, so the deadline appears in
                    // the user's own date style after the localized description.
                    String finalDate = getResources().getString(R.string.ForceUpdateDesc_st) + " " + df.getDateFormat(this).format(newDate2);

                    // Deadline passed: the dialog gives only two choices, updating or leaving.
                    if (System.currentTimeMillis() > newDate.getTime()) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(R.string.ForceUpdateDesc2_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // The market scheme opens the store app; if no activity
                                    // handles it, the web store page is opened instead. Either way
                                    // the splash then finishes.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                finish();
                            }
                        }).cancelable(false).show();
                    } else {
                        // Deadline still ahead: the dialog shows the formatted date, and cancel
                        // lets the user carry on into the app.
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(finalDate)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                pathToGo();
                            }
                        }).cancelable(false).show();
                    }

                } catch (ParseException pe) {
                    // An unreadable deadline is taken as none, so the forced dialog below shows.
                    versionItems.setLastDateToUpdate(null);
                    // The recursion ends after one step, because the null deadline now takes the
                    // branch that does no parsing.
                    forceUpdate();
                }


            } else {
                // Forced update with no deadline: cancel closes the screen, as after a passed
                // deadline.
                new MaterialDialog.Builder(this)
                        .title(R.string.ForceUpdateTitle_st)
                        .content(R.string.ForceUpdateDesc2_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Update_st)
                        .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        finish();
                    }
                }).cancelable(false).show();
            }
        } else {
            // Not forced: the same dialog text, but cancel continues through pathToGo instead of
            // closing.
            new MaterialDialog.Builder(this)
                    .title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                    pathToGo();
                }
            }).cancelable(false).show();
        }

    }

}
