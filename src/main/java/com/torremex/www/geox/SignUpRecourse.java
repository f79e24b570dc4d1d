/*
 * Shows a web page in a WebView under a toolbar and is opened from SignUp's terms and privacy
 * links. onCreate reads the IsTerms extra before initUI, because initUI uses it to pick the
 * toolbar title. The toolbar's navigation button finishes the activity. toolbar, materialMenu,
 * initDrawableMenu and initToolBar come from BaseActivity.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SignUpRecourse extends BaseActivity
{
    private ImageView notification;
    private ImageView basket;
    private WebView webView;
    /**
     * Defaults to false, so a missing IsTerms extra gives the privacy policy title.
     */
    boolean isTerms = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent resourceIntent = getIntent();
        if (resourceIntent.hasExtra("IsTerms"))
        {
            isTerms = resourceIntent.getBooleanExtra("IsTerms", false);
        }
        initUI();

        if (isTerms)
        {
            webView.loadUrl("https://portal.example/WebAPI/PrivacyPolicy.html");
        } else
        {
            webView.loadUrl("https://portal.example/WebAPI/PrivacyPolicy.html");
        }

    }

    private void initUI()
    {
        // Replaces the default uncaught exception handler for every thread while this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, SignUpRecourse.class, "SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);
        initControls();
        initDrawableMenu();
        // The menu icon is shown as an arrow because the navigation button only closes this
        // screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        if (isTerms)
        {
            initToolBar(getResources(), R.string.Terms_st, null);
        } else
        {
            initToolBar(getResources(), R.string.PrivacyPolicy_st, null);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();

            }
        });

        // Toolbar icons are not used on this screen
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

    }


    private void initControls()
    {
        // toolbar is assigned here because initToolBar and the navigation listener use it right
        // after.
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        webView = findViewById(R.id.webView);

    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so views inflated here pass through its inflation
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


}
