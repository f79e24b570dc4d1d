/*
 * Shows the app's modal dialogs through the MaterialDialog builder, plus one plain Dialog with a
 * custom layout, all tinted by the shared static color. Each method takes the calling Activity and
 * builds a fresh dialog per call. isConnectedDialog asks Connectivity first and shows a dialog
 * only when offline, so callers can gate work on its boolean. initLoadingDialog only builds,
 * leaving show and dismiss to the caller. websiteDialog needs the website_dialog layout to contain
 * the websiteText and btn_dialog views.
 */
package com.torremex.www.geox.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.geox.R;

public class Dialogs {

    /**
     * Tint for the title, content, buttons and progress widget of the MaterialDialogs built here;
     * it is public and mutable, so a change only affects dialogs built after it.
     */
    public static int color = Color.parseColor("#000000");

    /**
     * A boolean holds and checks the internet connection
     *
     * @param fullScreen : to close it or not
     */
    public static boolean isConnectedDialog(final Activity activity, final boolean fullScreen) {
        //Returns false if there is no connection
        if (Connectivity.isConnected(activity)) {
            // Online: no dialog is shown and the caller may go ahead at once.
            return true;
        } else {
            // With fullScreen true it cannot be cancelled, so only OK closes it and the activity
            // with it; otherwise back or an outside tap dismisses it.
            new MaterialDialog.Builder(activity)
                    .title(R.string.noIntenetTitle_st)
                    .content(R.string.noIntenetDesc_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    // Only the blocking full-screen variant closes the activity; the other variant
                    // leaves the screen running.
                    if (fullScreen) activity.finish();
                }
            }).cancelable(!fullScreen).show();
            // Returned right after show(), not after the user answers, so the caller cannot wait
            // on this value for the click.
            return false;
        }
    }

    public static void limitedAmount(final Activity activity, final double amount, final String currency) {

        // A null activity shows nothing and raises nothing.
        if(activity != null) {
            // Amount and currency are appended with spaces using Java's double-to-string, so an
            // amount of 500 shows as "500.0".
            String content = activity.getResources().getString(R.string.TotalPriceLimitation_st) + " " + amount + " " + currency;

            new MaterialDialog.Builder(activity)
                    .title(R.string.app_name)
                    .content(content)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        // The handler adds no action of its own; with cancelable(false), back and
                        // outside taps are ignored, so the button is the only exit.
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    }).cancelable(false).show();
        }
    }

    /**
     * Same non-cancelable single-button pattern as limitedAmount, with fixed title and content
     * strings; a null activity skips it.
     */
    public static void cantBackDialog(final Activity activity) {

        if(activity != null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.Youcantgoback_st)
                    .content(R.string.Pleasecompletetherequiredfields_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    }).cancelable(false).show();
        }
    }

    /**
     * Returns a built but unshown indeterminate progress dialog that cannot be cancelled, so only
     * the caller's own dismiss() closes it.
     */
    public static MaterialDialog initLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.Loading_st)
                .content(R.string.pleaseWait_st)
                .progress(true, 0)
                .widgetColor(color)
                .contentColor(color)
                .titleColor(color)
                .cancelable(false)
                .build();
    }

    public static void websiteDialog(final Activity activity) {

        // A plain Dialog is used so the custom layout controls the look; the shared color is not
        // applied here.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the two click handlers below close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);
        // findViewById searches the dialog's content, so it must come after setContentView.
        TextView textView = dialog.findViewById(R.id.websiteText);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the browser starts, so the dialog is not still open when the
                // user returns.
                dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                activity.startActivity(browserIntent);
            }
        });

        /*DONE BUTTON*/
        TextView done = dialog.findViewById(R.id.btn_dialog);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
