/*
 * Shows a static gifting screen. The layout is inflated and the inherited toolbar gets a back
 * arrow that closes the activity. The logo and description start hidden and fade in half a second
 * after setup, and the base context is wrapped with ViewPump so its interceptors see every view
 * this activity inflates.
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

public class GiftActivity extends BaseActivity {
    private ImageView notification;
    private ImageView logoApp;
    private TextView GiftDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Registers the process-wide default uncaught-exception handler before any view work, so a
        // crash during layout inflation already goes through it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(),
                ConnectWithUs.class, "ConnectWithUs"));
        setContentView(R.layout.activity_gift);

        // Must run before the toolbar calls below, because it assigns the inherited toolbar field
        // that the navigation-icon call dereferences.
        initControls();

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Gifting_st, null);
        toolbar.setNavigationIcon(materialMenu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mirror the back arrow for right-to-left languages
        if (GlobalConstants.UserLanguage != null) {
            // Only "ar" and "en" change the arrow's direction; any other value, or a null
            // language, leaves the drawable's RTL setting as it was.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        notification.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
        // the delayed fade-ins make these views visible.
        logoApp.setVisibility(View.INVISIBLE);
        GiftDesc.setVisibility(View.INVISIBLE);
        Picasso.get()
                .load(R.drawable.logo_white)
                .into(logoApp);
        animateControls();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        logoApp = findViewById(R.id.logoApp);
        GiftDesc = findViewById(R.id.GiftDesc);
    }

    private void animateControls() {
        // Both reveals are posted with the same 500 ms delay, so the logo drops in while the
        // description rises. Each runnable makes its view visible before the animation plays on
        // it.
        logoApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoApp.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoApp);
            }
        }, 500);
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
