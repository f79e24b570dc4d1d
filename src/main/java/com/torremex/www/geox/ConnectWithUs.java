/*
 * Shows the app logo and two social-page icons that fade in one after another; tapping an icon
 * opens its page through any app that handles web links. onCreate lays out the views and toolbar
 * first, then attaches the click listeners, so initControls must run before setEvents. The
 * toolbar, the menu drawable and their setup methods come from BaseActivity.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConnectWithUs extends BaseActivity {
    private ImageView notification;
    private ImageView snap_icon;
    private ImageView face_icon;
    private ImageView insta_icon;
    private ImageView logoApp;
    private RelativeLayout bigRelative;
    private ImageView bigImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();
    }

    private void initUI() {
        // Replaces the process-wide uncaught exception handler, using the application context
        // rather than this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ConnectWithUs.class, "ConnectWithUs"));
        setContentView(R.layout.activity_connect_with_us);
        initControls();
        initDrawableMenu();
        // The menu drawable is shown as an arrow and used as the navigation icon, and tapping it
        // finishes this screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ConnectWithUs_st, null);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Arabic mirrors the arrow for right-to-left and English turns mirroring off; any other or
        // null language leaves the drawable unchanged.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);

            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        // Animated views start invisible rather than gone, so they keep their place in the layout
        // while waiting. The snap icon is not part of the animation.
        notification.setVisibility(View.GONE);
        snap_icon.setVisibility(View.INVISIBLE);
        face_icon.setVisibility(View.INVISIBLE);
        insta_icon.setVisibility(View.INVISIBLE);
        logoApp.setVisibility(View.INVISIBLE);

        Picasso.get().load(R.drawable.logo_white).into(logoApp);

        animateControls();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        logoApp = findViewById(R.id.logoApp);
        face_icon = findViewById(R.id.face_icon);
        insta_icon = findViewById(R.id.insta_icon);
        snap_icon = findViewById(R.id.snap_icon);
        bigRelative = findViewById(R.id.bigRelative);
        bigImage = findViewById(R.id.bigImage);
    }

    /**
     * Each delay is posted on its own view and runs on the main thread. The logo fades in after
     * 500 ms, then both icons together at 1250 ms, sliding in from opposite sides.
     */
    private void animateControls() {
        logoApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoApp.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoApp);
            }
        }, 500);

        insta_icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                insta_icon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(insta_icon);
            }
        }, 1250);
        face_icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                face_icon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(face_icon);
            }
        }, 1250);
    }

    private void setEvents() {

        insta_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestore/"));
                startActivity(viewIntent);
            }
        });

        face_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStore/"));
                startActivity(viewIntent);
            }
        });

        // Tapping the large overlay hides both it and its image.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Calls the default back handling directly, which finishes the screen; onBackPressed routes
     * through it.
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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
