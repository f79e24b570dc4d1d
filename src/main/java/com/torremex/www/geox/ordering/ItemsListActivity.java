/*
 * Shows the product list for one category inside a ProductsFragment, with a toolbar titled by the
 * category name and a footer button that opens CheckOutOrder. onCreate reads the launching
 * intent's extras first, then builds the UI, then adds the fragment built from the category id.
 */
package com.torremex.www.geox.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.BaseBlackActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.products.ProductsFragment;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ItemsListActivity extends BaseBlackActivity {
    private ImageView notification, basket;
    private String selectedBrandName, selectedBrandId;
    private RelativeLayout viewCartButton;
    private TextView quantityFooter, priceFooter;

    private String Title;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, because initToolBar uses Title, and before the fragment, which
        // needs id. getExtras() is dereferenced directly, so the intent has to carry extras, and
        // id has to be a decimal integer string or Integer.parseInt below throws.
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();
        // On recreation the fragment manager restores the fragment it already holds, so a new one
        // is added only on first creation; commitNow applies the replace before onCreate goes on.
        if (savedInstanceState == null) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.container, ProductsFragment.
                            newInstance(Integer.parseInt(id), Title, false, "Geox", "1")).
                    commitNow();
        }
    }

    private void initUI() {
        // This replaces the default uncaught-exception handler for every thread in the process,
        // not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext()
                , ItemsListActivity.class, "ItemsListActivity"));
        // The layout must be set before initControls, since findViewById searches it.
        setContentView(R.layout.activity_items_list);
        initControls();
        initDrawableMenu();
        // toolbar and materialMenu are inherited from BaseBlackActivity; the arrow icon together
        // with finish() makes the navigation button act as back.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        viewCartButton = findViewById(R.id.viewCartButton);
        priceFooter = findViewById(R.id.priceFooter);
        quantityFooter = findViewById(R.id.quantityFooter);
    }
    private void getIntentData() {
        Intent myIntent = getIntent(); // gets the previously created intent
        Title = myIntent.getExtras().getString("Title");
        id = myIntent.getExtras().getString("id");
        selectedBrandName = myIntent.getExtras().getString("selectedBrandName");
        selectedBrandId = myIntent.getExtras().getString("selectedBrandId");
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
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
