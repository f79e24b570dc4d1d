/*
 * Pages through a brand's products with one AddItemsToBasketWithOptions fragment per product,
 * built on demand from the product's name, id, URL and online-ordering flag plus the selected
 * brand's name and id. Page titles are the product names.
 */
package com.torremex.www.geox.addToBasket;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.geox.items.ProductsItems;

public class AddPagerAdapter extends FragmentStatePagerAdapter {
    private ProductsItems items;
    private Context context;
    private String selectedBrandName;
    private String selectedBrandId;
    public AddPagerAdapter(@NonNull FragmentManager fm, Context context, ProductsItems productItems,
                           String selectedBrandName, String selectedBrandId) {
        super(fm);
        this.context = context;
        items = productItems;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }



    @Override
    public int getCount() {
        return items.getProductItems().size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The numeric id becomes a string by concatenation with an empty string, so 42 is passed
        // as the text 42.
        return AddItemsToBasketWithOptions.newInstance(items.getProductItems().get(position).getName(),
                "" + items.getProductItems().get(position).getId(), items.getProductItems().get(position).getUrl(),
                items.getProductItems().get(position).getHasOnlineOrdering(), selectedBrandName, selectedBrandId);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.getProductItems().get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and rebuilds
        // all fragments instead of keeping ones built from old data.
        return POSITION_NONE;
    }
}
