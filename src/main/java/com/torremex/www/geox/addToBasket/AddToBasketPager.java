package com.torremex.www.geox.addToBasket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.geox.BaseBlackActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.ProductsItems;
import com.torremex.www.geox.ordering.CheckOutOrder;
import com.torremex.www.geox.utils.BadgeView;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the product details of one category list, one AddItemsToBasketWithOptions page per
 * product, starting at the product the user tapped. The toolbar basket shows how many entries the
 * stored basket holds and opens the checkout.
 */
public class AddToBasketPager extends BaseBlackActivity {

    private ViewPager viewPager;
    private ImageView basket;
    private BadgeView badgeView;
    private ApiHelper apiHelper;

    /**
     * The whole product list loaded by ProductsFragment, sent as JSON in the "itemsObject" extra.
     */
    private ProductsItems items;
    private int position;
    private String CategoryName, selectedBrandName, selectedBrandId;
    private Type listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(getApplicationContext());
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();

        viewPager.setAdapter(new AddPagerAdapter(getSupportFragmentManager(), AddToBasketPager.this, items, selectedBrandName, selectedBrandId));
        // The tapped product's position in the list is also its page number.
        viewPager.setCurrentItem(position);
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AddToBasketPager.this, AddToBasketPager.class, "AddToBasketPager"));
        setContentView(R.layout.activity_add_to_basket_pager);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, CategoryName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The basket stays hidden until setBasketNumber finds at least one stored entry.
        basket.setVisibility(View.GONE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddToBasketPager.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        listType = new TypeToken<ProductsItems>() {
        }.getType();
        items = GlobalConstants.gson.fromJson(intent.getStringExtra("itemsObject"), listType);
        // getIntExtra falls back to 0, so a missing position opens the first product.
        position = intent.getIntExtra("position", 0);
        CategoryName = intent.getStringExtra("CategoryName");
        selectedBrandName = intent.getStringExtra("selectedBrandName");
        selectedBrandId = intent.getStringExtra("selectedBrandId");
    }

    /**
     * Rebuilds the badge from the stored basket. The old badge is hidden before a new one is made,
     * so counts do not stack. animate is true right after a product was added, and then the
     * basket shakes to show where it went.
     */
    public void setBasketNumber(final boolean animate) {
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int status) {
                if (badgeView != null) {
                    badgeView.hide(false);
                    badgeView.setVisibility(View.GONE);
                }
                basket.setVisibility(View.GONE);
                if (value != null && status == 0) {
                    try {
                        JSONArray basketItems = new JSONObject(value).getJSONArray("BasketItems");
                        if (basketItems.length() > 0) {
                            basket.setVisibility(View.VISIBLE);
                            badgeView = new BadgeView(AddToBasketPager.this, basket);
                            badgeView.setText("" + basketItems.length());
                            badgeView.show(true);
                            badgeView.setVisibility(View.VISIBLE);
                            if (animate) {
                                YoYo.with(Techniques.Tada).playOn(basket);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int status) {

            }

            @Override
            public void SetApp_db(String key, int status) {

            }

            @Override
            public void SetCache_db(String key, int status) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basket may have changed on the checkout screen, so the count is read again.
        setBasketNumber(false);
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
