/*
 * Shows the app logo and a gift description with entrance animations, under a toolbar whose back
 * arrow closes the screen. initUI binds the views, then uses the BaseActivity helpers to build the
 * icon drawable and install the toolbar with the Benefits title. It then hides the notification
 * icon and leaves the logo and description invisible until animateControls reveals both after a
 * short delay.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BenefitsActivity extends  BaseActivity{

    /*UI*/
    private ImageView notification, logoApp;
    private TextView GiftDesc;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Sets a process-wide default handler for uncaught exceptions, built here with the
        // application context.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), BenefitsActivity.class, "BenefitsActivity"));
        setContentView(R.layout.activity_benefits);
        // initControls has to run first because it assigns toolbar, which initToolBar uses;
        // initDrawableMenu must precede initToolBar because it creates materialMenu.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Benefits_st, null);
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
        // INVISIBLE rather than GONE keeps the layout space, so revealing the views later does not
        // shift the layout.
        logoApp.setVisibility(View.INVISIBLE);
        GiftDesc.setVisibility(View.INVISIBLE);
        // Picasso loads the logo drawable into the view while it is still invisible.
        Picasso.get().load(R.drawable.logo_white).into(logoApp);
        animateControls();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        logoApp = findViewById(R.id.logoApp);

        GiftDesc = findViewById(R.id.GiftDesc);


    }


    private void animateControls() {
        // Both reveals are posted with the same 500 ms delay, so the logo fades in downward and
        // the description upward at about the same time.
        logoApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoApp.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoApp);
            }
        },500);
        GiftDesc.postDelayed(new Runnable() {
            @Override
            public void run() {
                GiftDesc.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(GiftDesc);
            }
        }, 500);
    }
    @Override
    public void onBackPressed() {
        // Back goes through back(), which runs the default behaviour and finishes the activity.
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
}
