/*
 * Lets the user switch the app between Arabic and English. onCreate builds the toolbar, fades in
 * both buttons after 750 ms and disables the one for the current language. A click, when a
 * connection is available, shows a loading dialog, starts a five-second timeout and sends
 * updateLanguage with "1" for Arabic or "2" for English. A successful answer cancels the timeout,
 * stores the new numeric value in GlobalConstants.UserLanguageValue and calls setLanguage, which
 * switches the locale, saves it and returns to Master. If the timeout fires first, the screen
 * simply closes.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.DefaultResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * toolbar, materialMenu and initToolBar are not declared here, so they come from BaseActivity.
 */
public class ChangeLanguageSettings extends BaseActivity {
    private ImageView notification;
    private Button ArabicButton;
    private Button EnglishButton;
    private MaterialDialog loading;
    /**
     * Created along with the activity on the main thread, so the timeout runnable also runs there
     * and may touch the dialog.
     */
    private Handler handler = new Handler();
    // Closes the screen when the language update gets no answer in time
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Both branches finish the screen; the dialog is dismissed first when one exists.
            if (loading != null) {
                loading.dismiss();
                finish();
            } else {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        UtilityHelper.getTokens(this);
        setEvents();
        // Expects UserLanguage to be non-null here; any value other than "ar" is treated as
        // English, and the button for the current language is greyed and disabled so only a change
        // can be requested.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            ArabicButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            ArabicButton.setEnabled(false);
            EnglishButton.setBackgroundResource(R.drawable.rounded_button);
            EnglishButton.setEnabled(true);
        } else {
            ArabicButton.setBackgroundResource(R.drawable.rounded_button);
            ArabicButton.setEnabled(true);
            EnglishButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            EnglishButton.setEnabled(false);

        }
    }

    private void initUI() {
        // Replaces the process-wide default handler whenever this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), ChangeLanguageSettings.class, "ChangeLanguageSettings"));

        setContentView(R.layout.activity_change_language_settings);
        initControls();

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // initControls must already have set toolbar, because this call and the next line use it.
        initToolBar(getResources(), R.string.Language_st, null);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);

            }

        }
        notification.setVisibility(View.GONE);
        // Both buttons start INVISIBLE, keeping their space, until animateControls reveals them.
        ArabicButton.setVisibility(View.INVISIBLE);
        EnglishButton.setVisibility(View.INVISIBLE);
        animateControls();
    }


    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        ArabicButton = findViewById(R.id.ArabicButton);
        EnglishButton = findViewById(R.id.EnglishButton);

    }

    private void animateControls() {
        ArabicButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArabicButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(ArabicButton);
            }
        }, 750);
        EnglishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnglishButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(EnglishButton);
            }
        }, 750);
    }

    private void setEvents() {
        ArabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when isConnectedDialog returns true is the dialog shown and the request
                // sent.
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this, false)) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    // A five-second timeout: unless a successful answer cancels it first, runnable
                    // closes the screen. Each click posts it again, and removeCallbacks later
                    // clears every pending post of it.
                    handler.postDelayed(runnable, 5000);

                    RetrofitClient.getInstance(getApplicationContext())
                            .getAPIWorker()
                            .updateLanguage("1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                            .enqueue(new Callback<DefaultResponse>() {
                                @Override
                                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                    // An error status is left to the timeout, as a failure is.
                                    if (!response.isSuccessful()) return;
                                    // Cancelled before switching, so the timeout cannot finish
                                    // this screen after the new language has been applied.
                                    handler.removeCallbacks(runnable);
                                    GlobalConstants.UserLanguageValue = "1";
                                    setLanguage("ar");
                                }

                                @Override
                                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                    // Only logs, so the loading dialog stays until the timeout
                                    // dismisses it and finishes the screen; a null message logs as
                                    // "null !".
                                    Log.e("onFailure", t.getMessage() + " !");
                                }
                            });
                }
            }
        });
        EnglishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this, false)) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    handler.postDelayed(runnable, 5000);
                    RetrofitClient.getInstance(getApplicationContext())
                            .getAPIWorker()
                            .updateLanguage("2", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                            .enqueue(new Callback<DefaultResponse>() {
                                @Override
                                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                    // An error status is left to the timeout, as a failure is.
                                    if (!response.isSuccessful()) return;
                                    handler.removeCallbacks(runnable);
                                    GlobalConstants.UserLanguageValue = "2";
                                    setLanguage("en");
                                }

                                @Override
                                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                    Log.e("onFailure", t.getMessage() + " !");
                                }
                            });
                }
            }
        });


    }

    /**
     * Dismisses any loading dialog, applies the chosen locale to this process, stores it both as
     * the UserLanguage preference and in GlobalConstants, then brings Master forward.
     */
    private void setLanguage(String language) {
        if (loading != null) {
            loading.dismiss();
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, so only the resources' locale changes,
        // and null keeps the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);

        UtilityHelper.putPref("UserLanguage", language, ChangeLanguageSettings.this);
        GlobalConstants.UserLanguage = language;
        Intent intent = new Intent(ChangeLanguageSettings.this, Master.class);
        // Android ignores REORDER_TO_FRONT when CLEAR_TOP is also set; CLEAR_TOP finishes every
        // activity above an existing Master, this screen included, so Master is shown next.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Back simply runs the default behaviour through back(), closing this screen as the toolbar
     * arrow does.
     */
    @Override
    public void onBackPressed() {
        back();
    }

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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
