/*
 * Lets the user share a personal invite code. On creation it builds the toolbar, hides the content
 * and fires two independent requests: one for the invite message from a system resource and,
 * unless the code is already cached in preferences, one for the user's code. The share button
 * sends the message and code together through a plain-text chooser, reading whatever the fields
 * hold at tap time. Hidden views are revealed by delayed fade-ins, triggered both after the code
 * lookup and at the end of onCreate.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriends extends AppCompatActivity {

    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private ImageView notification;
    private ImageView logoCakeShop;
    private TextView UserCode;
    private TextView description;
    private Button sendButton;

    /**
     * Both start empty and are replaced by the network responses; a tap before a response arrives
     * shares the empty or cached values.
     */
    private String userCodeSt = "";
    private String inviteText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Runs before both requests below, which send GlobalConstants.AccessToken.
        UtilityHelper.getTokens(this);
        getUserData();
        // The invite text is requested only when a connection exists. Without one, or when the
        // request fails or does not succeed, inviteText stays empty.
        if (Connectivity.isConnected(this)) {
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                    .getSystemResource("2", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).
                    enqueue(new Callback<DataResponse>() {
                        @Override
                        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                            if (response.body() != null) {
                                DataResponse dataResponse = response.body();
                                if (dataResponse.getIsSucceeded()) {
                                    inviteText = dataResponse.getData();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DataResponse> call, Throwable t) {

                        }
                    });
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // With inviteText "Join us" and code "AB12" the shared text is "Join us ( AB12 )";
                // before the message arrives it is " ( AB12 )".
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteText + " ( " + userCodeSt + " )");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });
        // Runs whatever the code lookup does, so the hidden views still appear when that lookup
        // fails or never calls back.
        animateControls();
    }

    private void getUserData() {
        // Cached code from preferences; the literal string "null" counts as missing, the same as
        // an actual null.
        userCodeSt = UtilityHelper.getPref("UserCode",this);
        if(userCodeSt != null && !userCodeSt.equals("null")){
            UserCode.setText(userCodeSt);
            // This reveal comes on top of the one at the end of onCreate, and each call posts its
            // own set of delayed fade-ins.
            animateControls();
        }
        else {
            // Dialogs.isConnectedDialog decides whether to go online; when it returns false the
            // views are revealed without a code.
            if (Dialogs.isConnectedDialog(InviteFriends.this, false)) {
                RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                        .getUserCode(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).
                        enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                if (response.body() != null) {
                                    DataResponse userCode = response.body();
                                    if (userCode.getIsSucceeded()) {
                                        userCodeSt = userCode.getData();
                                        // Caching the code means later visits take the preference
                                        // branch and skip this request; a failed or unsuccessful
                                        // response caches nothing.
                                        UtilityHelper.putPref("UserCode",userCodeSt,InviteFriends.this);
                                        UserCode.setText(userCodeSt);
                                        animateControls();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                            }
                        });
            } else {
                animateControls();
            }
        }

    }

    private void initUI() {
        // The handler is registered before the layout is set, so a crash during inflation already
        // reaches it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, InviteFriends.class, "InviteFriends"));
        setContentView(R.layout.activity_invite_friends);

        initControls();

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // The toolbar becomes the support action bar, which is the bar the title set further down
        // is applied to.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Mirror the back arrow for right-to-left languages
        if (GlobalConstants.UserLanguage != null) {
            // Only "ar" and "en" change the arrow's direction; any other or null language leaves
            // the drawable's default.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.InviteFriends_st));
        notification.setVisibility(View.GONE);
        // Content views start INVISIBLE so they hold their layout space until animateControls
        // reveals them.
        logoCakeShop.setVisibility(View.INVISIBLE);
        UserCode.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        Picasso.get()
                .load(R.drawable.logo_white)
                .into(logoCakeShop);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        logoCakeShop = findViewById(R.id.logoCakeShop);
        UserCode = findViewById(R.id.UserCode);
        description = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }

    private void animateControls() {
        // The logo and code appear together after 500 ms, and the button and description follow at
        // 1000 ms. Each view is made visible just before its animation plays.
        logoCakeShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoCakeShop.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoCakeShop);
            }
        }, 500);
        UserCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserCode.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(UserCode);
            }
        }, 500);
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);
        description.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(description);
            }
        }, 1000);
    }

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
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
