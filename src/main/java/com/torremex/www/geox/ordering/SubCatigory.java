/*
 * Shows the sub-category content for one category in a screen with a back-arrow toolbar. The title
 * and numeric id are read from the launching Intent's extras. A SubFragment built from that id is
 * placed into the container on the first creation. The toolbar's arrow closes the screen.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.BaseBlackActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.products.SubFragment;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SubCatigory extends BaseBlackActivity {

    private String Title, id, HeaderImage, HeaderText, HasDailyDish;
    private ImageView notification, basket;
    private Intent myIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initUI because the toolbar title set there is Title.
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();

        // Only a fresh creation adds the fragment, since after recreation the fragment manager
        // restores the one it already holds. The id extra must parse as an int or parseInt throws.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SubFragment.newInstance(Integer.parseInt(id), "Geox", "1", false))
                    .commitNow();
        }
    }

    private void initUI() {
        // The default handler is set for every thread in the process, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(),
                SubCatigory.class, "SubCatigory"));
        setContentView(R.layout.sub_dining);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0,
                Title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both icons end up hidden, which overrides the VISIBLE set in initControls, so the basket
        // listener below only fires if the icon is shown again.
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubCatigory.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
    }

    /**
     * getExtras() is null when the activity is started with no extras, and a missing key yields a
     * null string.
     */
    private void getIntentData() {

        myIntent = getIntent();
        Title = myIntent.getExtras().getString("Title");
        id = myIntent.getExtras().getString("id");
        HeaderImage = myIntent.getExtras().getString("HeaderImage");

        HeaderText = myIntent.getExtras().getString("HeaderText");
        HasDailyDish = myIntent.getExtras().getString("HasDailyDish");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
