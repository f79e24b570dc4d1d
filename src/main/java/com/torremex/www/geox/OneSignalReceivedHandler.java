/*
 * Reacts to a OneSignal push notification arriving by parsing its payload the same way the opened
 * handler does. For trg "1" or "2" it shows the rate-us dialog in a running Master.
 * notificationReceived stores title, body and the additionalData keys in fields, computes a time,
 * and then calls handleNotification on every path. handleNotification reads trg, branchId and Body
 * from those fields. Nothing is started or shown when Master.master is null or when trg has any
 * other value.
 */
package com.torremex.www.geox;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalReceivedHandler implements OneSignal.NotificationReceivedHandler {


    private String Body;
    private String Sub;
    private String ImageURL;
    private String serverDate;
    private String branchId;
    private String trg;
    private String tid;
    /**
     * Android id of the notification, stored on each call.
     */
    private int notificationID;
    private long time;
    private Application application;

    /**
     * The Application is kept for building an Intent to Master.
     */
    public OneSignalReceivedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.e("ReciveHandler","ReciveHandler");

        Sub = notification.payload.title;
        Body = notification.payload.body;
        JSONObject data = notification.payload.additionalData;
        notificationID = notification.androidNotificationId;
        // Reset for each notification, so one without trg matches no case below.
        trg = "";

        if (data != null) {
            // Fields keep their values from the last notification when a key is missing, because
            // only the date and trg are reset.
            serverDate = "";
            try {
                Log.e("JSON_OBJECT", data.toString());

                if (data.has("trg")) {
                    trg = data.getString("trg");
                }
                if (data.has("tid")) {
                    tid = data.getString("tid");
                }
                if (data.has("bri")) {
                    branchId = data.getString("bri");
                }
                if (data.has("time")) {
                    serverDate = data.getString("time");
                }
                if (data.has("msg")) {
                    Body = data.getString("msg");
                }
                if (data.has("sub")) {
                    Sub = data.getString("sub");
                }
                if (data.has("ImageURL")) {
                    ImageURL = data.getString("ImageURL");
                }


                //Add Server Date To my Date
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // An empty or missing "time" gives a ParseException and falls back to the current
                // time. Otherwise the raw offset is added, for example 3,600,000 ms at +1 hour.
                try {
                    Date mDate = dateFormat.parse(serverDate.trim());
                    time = mDate.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    time += tz.getRawOffset();
                } catch (ParseException e) {
                    time = System.currentTimeMillis();
                }
            } catch (JSONException e) {
                // A JSONException stops reading the remaining keys; handleNotification still runs
                // with the fields read so far.
                Log.e("Failure", "One Signal Open" + e.toString());
            }
        }
        // Called even when the additional data is null; trg is then empty and nothing is shown.
        handleNotification();
    }

    /**
     * Only trg "1" or "2" together with a live Master.master leads to any action: a rate-us dialog
     * for branchId, with Body as its text.
     */
    private void handleNotification() {
        Intent intent = new Intent(application, Master.class);
        switch (trg) {
            case "1":
                if (Master.master != null) {
                    // Posting to the main looper runs the dialog on the UI thread; branchId and
                    // Body are read from the fields when the runnable runs, not when it is posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Run", "Run");
                            Master.master.showRateUsDialog(branchId, Body);
                        }
                    });
                    return;
                }
                break;
            case "2":
                if (Master.master != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Run", "Run");
                            Master.master.showRateUsDialog(branchId, Body);
                        }
                    });
                    return;
                }
                break;
        }
    }
}
