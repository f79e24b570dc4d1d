/*
 * Builds one pager page for each category in items, and uses the category names as tab titles. A
 * category with subcategories gets a SubFragment, and any other category gets a ProductsFragment
 * with its name and most-popular flag. The selected brand name and id are passed to every page.
 * Because getItemPosition returns POSITION_NONE, every page is rebuilt when the data set changes.
 */
package com.torremex.www.geox.products;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.geox.items.CategoriesItems;

public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private CategoriesItems items;
    private String selectedBrandName, selectedBrandId;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, CategoriesItems items,String selectedBrandName, String selectedBrandId) {
        super(fm);
        this.context = context;
        this.items = items;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    @Override
    public int getCount() {
        // The page count is the number of categories.
        return items.getCategoryModel().size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes into the same category list that getCount and getPageTitle use.
        if (items.getCategoryModel().get(position).getHasSubCategory())
            return SubFragment.newInstance(items.getCategoryModel().get(position).getId(), selectedBrandName, selectedBrandId, true);
        else
            return ProductsFragment.newInstance(items.getCategoryModel().get(position).getId(), items.getCategoryModel().get(position).getName(), items.getCategoryModel().get(position).getIsMostPopular(), selectedBrandName, selectedBrandId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.getCategoryModel().get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // refresh all fragments when data set changed
        return POSITION_NONE;
    }

}
