/*
 * Builds the app's navigation drawer with the MaterialDrawer library and turns item clicks into
 * screen launches. The constructor stores a drawer and a selected item; initDrawer then builds a
 * new drawer for the given activity and toolbar, replaces the stored one, and returns it. On a
 * click, a switch matches the click position against the UiConstants.Drawer ids to choose a target
 * activity. Two items act on their own: one shows the website dialog and the other opens the store
 * page. Any other match starts the chosen intent with reorder flags. The myIntent field is shared
 * across clicks.
 */
package com.torremex.www.geox.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.geox.BenefitsActivity;
import com.torremex.www.geox.ChangeLanguageSettings;
import com.torremex.www.geox.ConnectWithUs;
import com.torremex.www.geox.ContactUs;
import com.torremex.www.geox.GiftActivity;
import com.torremex.www.geox.InviteFriends;
import com.torremex.www.geox.Master;
import com.torremex.www.geox.ProfileActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.branches.Branches;

public class DrawerInit {

    /**
     * Each item shares the same selected background and white text, and carries a
     * UiConstants.Drawer id as its identifier; this one uses the app name and home icon and is
     * marked selected in initDrawer.
     */
    private PrimaryDrawerItem FragmentsHolder = new PrimaryDrawerItem().withName(R.string.app_name).withIdentifier(UiConstants.Drawer.Master).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_home_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem profile = new PrimaryDrawerItem().withName(R.string.MyProfile_st).withIdentifier(UiConstants.Drawer.Profile).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_profile).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem branches = new PrimaryDrawerItem().withName(R.string.OurBranches_st).withIdentifier(UiConstants.Drawer.Branches).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_order_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem inviteFriends = new PrimaryDrawerItem().withName(R.string.InviteFriends_st).withIdentifier(UiConstants.Drawer.Invite).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_branches_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem contactUs = new PrimaryDrawerItem().withName(R.string.ContactUs_st).withIdentifier(UiConstants.Drawer.ContactUs).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.contact_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem connectWithUs = new PrimaryDrawerItem().withName(R.string.ConnectWithUs_st).withIdentifier(UiConstants.Drawer.ConnectWithUs).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.connect_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem gifting = new PrimaryDrawerItem().withName(R.string.Gifting_st).withIdentifier(UiConstants.Drawer.Gifting).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.gift_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem benefits = new PrimaryDrawerItem().withName(R.string.Benefits_st).withIdentifier(UiConstants.Drawer.Benefits).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_binefits).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem rateOurApp = new PrimaryDrawerItem().withName(R.string.RateOurApp_st).withIdentifier(UiConstants.Drawer.RateApp).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.playstore_white).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem Language = new PrimaryDrawerItem().withName(R.string.Language_st).withIdentifier(UiConstants.Drawer.Language).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_language).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem developedBy = new PrimaryDrawerItem().withName(R.string.AppDeveloper_st).withIdentifier(UiConstants.Drawer.Developed).withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_developed).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    /**
     * Overwritten by initDrawer, so the value passed to the constructor only matters until that
     * call.
     */
    private Drawer drawer;
    /**
     * Passed to withSelectedItem to mark which entry is highlighted when the drawer is built.
     */
    private int selectedItem;
    /**
     * A field, not a local, so it keeps the last target assigned by an earlier click.
     */
    private Intent myIntent;

    public DrawerInit(Drawer drawer, int selectedItem) {
        this.selectedItem = selectedItem;
        this.drawer = drawer;
    }

    public Drawer initDrawer(final Activity activity, Toolbar toolbar) {

        // Items are added in this order, and the click handler compares the click position with
        // the identifier constants, so those constants must equal the list positions for each
        // click to reach its screen.
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withSliderBackgroundColorRes(R.color.drawerbackLoli)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(FragmentsHolder.withSetSelected(true),
                        profile, inviteFriends, branches, contactUs, connectWithUs,
                        gifting, benefits, rateOurApp, Language, developedBy)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // RateApp and Developed have no case here; they are handled by the checks
                        // below.
                        switch (position) {
                            case UiConstants.Drawer.Master:
                                myIntent = new Intent(activity, Master.class);
                                break;
                            case UiConstants.Drawer.Profile:
                                myIntent = new Intent(activity, ProfileActivity.class);
                                break;
                            case UiConstants.Drawer.Invite:
                                myIntent = new Intent(activity, InviteFriends.class);
                                break;
                            case UiConstants.Drawer.Branches:
                                myIntent = new Intent(activity, Branches.class);
                                // The extra is the String "1", not an int, so the receiving screen
                                // must read it as a string.
                                myIntent.putExtra("Id","1");
                                break;
                            case UiConstants.Drawer.ContactUs:
                                myIntent = new Intent(activity, ContactUs.class);
                                break;
                            case UiConstants.Drawer.ConnectWithUs:
                                myIntent = new Intent(activity, ConnectWithUs.class);
                                break;
                            case UiConstants.Drawer.Gifting:
                                myIntent = new Intent(activity, GiftActivity.class);
                                break;
                            case UiConstants.Drawer.Benefits:
                                myIntent = new Intent(activity, BenefitsActivity.class);
                                break;
                            case UiConstants.Drawer.Language:
                                myIntent = new Intent(activity, ChangeLanguageSettings.class);
                                break;
                        }

                        // Handled and returned before the myIntent check, so an intent stored by
                        // an earlier click is not started again here.
                        if (position == UiConstants.Drawer.Developed) {
                            Dialogs.websiteDialog(activity);
                            // Returning false marks the click as not consumed, which by the
                            // library's convention lets the drawer close.
                            return false;
                        }

                        if (position == UiConstants.Drawer.RateApp) {
                            String appPackageName = activity.getPackageName();
                            try {
                                // The market scheme opens the Play Store app; if nothing on the
                                // device handles it, ActivityNotFoundException is thrown and the
                                // web page is opened instead.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            return false;
                        }

                        if (myIntent != null) {
                            // setFlags replaces any flags left on a reused intent, and
                            // REORDER_TO_FRONT brings an existing instance of the target forward
                            // instead of stacking a duplicate.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            if (position == UiConstants.Drawer.Master) {
                                // For the home screen, CLEAR_TOP finishes the activities above an
                                // existing Master, so going home unwinds the back stack.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            activity.startActivity(myIntent);
                        }
                        return false;
                    }
                }).withSelectedItem(selectedItem)
                .build();
        // Removes the shadow drawn over the content at the start edge; this must come after
        // build(), because the layout exists only then.
        drawer.getDrawerLayout().setDrawerShadow(null, Gravity.START);

        return drawer;
    }
}
