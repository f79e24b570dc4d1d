/*
 * Base activity with the same toolbar helpers as BaseActivity, except that the navigation icon is
 * drawn in the primary colour instead of the accent colour. initDrawableMenu must run before
 * initToolBar, and toolbar must already be assigned, because initToolBar installs that toolbar as
 * the action bar and puts materialMenu on it.
 */
package com.torremex.www.geox;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;

public class BaseBlackActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    public void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            // Only "ar" turns on right-to-left mirroring; "en" turns it off, and any other value
            // keeps the default.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    public void initToolBar(Resources resources, int ScreenName, String menuItem) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // A ScreenName of 0 makes the non-null menuItem text the title; otherwise ScreenName is
        // read as a string resource id.
        if (ScreenName == 0) {
            if (menuItem != null) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(menuItem);
            }
        } else if (ScreenName != 0) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(resources.getString(ScreenName));

        }

    }
}
