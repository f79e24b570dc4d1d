/*
 * Base activity with shared toolbar setup. initDrawableMenu builds the navigation icon drawable in
 * the accent colour and sets its right-to-left mode from the user language. initToolBar installs
 * the toolbar as the action bar, puts that icon on it and chooses the title. A subclass must
 * assign toolbar and call initDrawableMenu before initToolBar, since initToolBar uses both fields.
 */
package com.torremex.www.geox;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    public void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            // "ar" mirrors the icon; any other language, or a null one, keeps the drawable's
            // current setting.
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
        // ScreenName is a string resource id; 0 means the title comes from menuItem, and a null
        // menuItem leaves the title unchanged.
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
