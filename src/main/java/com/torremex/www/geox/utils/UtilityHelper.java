package com.torremex.www.geox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.torremex.www.geox.Splash;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens: stored preferences and tokens, toasts, formatting and
 * device facts. Every preference lives in the app's default SharedPreferences file as a string.
 */
public class UtilityHelper {

    /**
     * Copies the stored tokens and language into GlobalConstants. A missing token is loaded as
     * null; a missing language leaves UserLanguage and UserLanguageValue as they are. "ar" maps
     * to language value "1" and any other language to "2", as in Splash and Master.
     */
    public static void getTokens(Context context) {
        GlobalConstants.AccessToken = getPref("AccessToken", context);
        GlobalConstants.SessionToken = getPref("SessionToken", context);
        GlobalConstants.TempSessionToken = getPref("TempSessionToken", context);

        String language = getPref("UserLanguage", context);
        if (language != null) {
            GlobalConstants.UserLanguage = language;
            if (language.equals("ar"))
                GlobalConstants.UserLanguageValue = "1";
            else
                GlobalConstants.UserLanguageValue = "2";
        }
    }

    /**
     * Returns null when the key was never stored or was removed.
     */
    public static String getPref(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }

    public static void putPref(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(key, value).apply();
    }

    public static void removePref(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().remove(key).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tints the view's background (for an EditText, its underline) with the given colour.
     */
    public static void tintWidget(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * Rounds half up to the given number of decimal places, for example round(15.835, 2) gives
     * 15.84.
     */
    public static double round(double value, int places) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Formats a time given as epoch milliseconds in text, such as "1556706030000", with the
     * SimpleDateFormat pattern dateFormat, in the device's time zone and locale.
     */
    public static String convertDate(String dateInMilliseconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(new Date(Long.parseLong(dateInMilliseconds)));
    }

    /**
     * Returns text with every occurrence of word drawn in color; the rest keeps the TextView's
     * own colour.
     */
    public static Spannable colorized(String text, String word, int color) {
        Spannable spannable = new SpannableString(text);
        if (word != null && !word.isEmpty()) {
            int start = text.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(word, start + word.length());
            }
        }
        return spannable;
    }

    /**
     * Ends the session: removes the stored tokens and profile state, clears the tokens in memory,
     * and restarts the app at Splash in a new task, which closes the screens of the old one. The
     * language and the push player id stay. It may be called from a network thread, so the
     * restart is posted to the UI thread.
     */
    public static void Logout(final Context context) {
        removePref("AccessToken", context);
        removePref("SessionToken", context);
        removePref("TempSessionToken", context);
        removePref("isCompleted", context);
        removePref("customerMobile", context);
        removePref("UserCode", context);

        GlobalConstants.AccessToken = null;
        GlobalConstants.SessionToken = null;
        GlobalConstants.TempSessionToken = null;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Screen size in pixels: x is the width and y the height.
     */
    public static Point getDisplayDimensions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Manufacturer and model, for example "Samsung SM-G950F"; the manufacturer is not repeated
     * when the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * A new random id each call, used to tell basket lines of the same product apart.
     */
    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty())
            return "";
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
