/*
 * Reacts to the user opening a OneSignal push notification. It either starts Master with extras
 * saying what to show, or shows a rate-us dialog in the running Master. notificationOpened reads
 * title and body from the payload and lets the "msg" and "sub" keys of additionalData override
 * them. It stores the target keys in fields, computes a time, then calls startApp, which branches
 * on the "trg" value. The fields carry state from one notification to the next, since only
 * serverDate and trg are reset, and a notification without additionalData starts nothing.
 */
package com.torremex.www.geox;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalOpenedHandler implements OneSignal.NotificationOpenedHandler {

    // ========================================= Objects ========================================================
    // ==================================== Server Items ===========================================
    private String Body;
    /**
     * Filled by notificationOpened and read by startApp. tid, branchId and ImageURL are
     * overwritten only when their keys are present, so a message missing one of them passes on the
     * earlier value.
     */
    private String Sub;
    private String ImageURL;
    private String serverDate;
    private String branchId;
    private String trg;
    private String tid;
    private long time;
    private Application application;
    private Handler mHandler;

    /**
     * The Application is used both to build the Intent and to start it, since this handler has no
     * activity of its own.
     */
    public OneSignalOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Title and body from the payload are defaults; the "sub" and "msg" keys below replace
        // them when present.
        Sub = result.notification.payload.title;
        Body = result.notification.payload.body;
        JSONObject data = result.notification.payload.additionalData;

        if (data != null) {
            // Reset for each notification so a date or target from an earlier message is never
            // reused; a missing "time" key makes the parse fail and fall back to now, and a
            // missing "trg" opens Master as it is.
            serverDate = "";
            trg = "";
            try {
                Log.e("JSON_OBJECT", data.toString());

                // Each key is checked with has() first, so an absent key leaves its field as it
                // was instead of throwing JSONException.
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
                // HH hours run 0 to 23, and getRawOffset ignores daylight saving. With a raw
                // offset of +2 hours, 7,200,000 ms is added to the parsed time.
                try {
                    Date mDate = dateFormat.parse(serverDate.trim());
                    time = mDate.getTime();
                    TimeZone tz = TimeZone.getDefault();
                    time += tz.getRawOffset();
                } catch (ParseException e) {
                    time = System.currentTimeMillis();
                }
            } catch (JSONException e) {
                // A JSONException stops reading the remaining keys, but startApp still runs with
                // whatever was read before it.
                Log.e("Failure", "One Signal Open" + e.toString());
            }
            // startApp is called only when additional data is present.
            startApp();
        }
    }

    /**
     * Chooses what Master should show from trg. "1" and "2" give a rate-us request with branchId
     * and Body, and "3" to "6" give Rewards with tid. "7" gives Notification with tid, Body and
     * Sub, and "11" to "13" give Order with tid. Any other value, including the empty default,
     * starts Master without a "GCM" extra.
     */
    private void startApp() {
        Log.e("Intent", "Intent!");
        // The Intent is started from an Application context rather than an activity, so the
        // FLAG_ACTIVITY_NEW_TASK set below is required. CLEAR_TOP removes the activities above an
        // existing Master.
        Intent intent = new Intent(application, Master.class);
        switch (trg) {
            case "1":
                // Master.master is a static reference. When it is set, the dialog is posted to the
                // main looper so it runs on the UI thread, and the return skips starting the
                // activity.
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
                // With no live Master, the same rate-us data travels as extras to a new Master
                // instead.
                intent.putExtra("GCM", "RateUs");
                intent.putExtra("GCMID", branchId);
                intent.putExtra("GCMBody", Body);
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
                intent.putExtra("GCM", "RateUs");
                intent.putExtra("GCMID", branchId);
                intent.putExtra("GCMBody", Body);
                break;
            case "3":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;
            case "4":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;
            case "5":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;
            case "6":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;
            case "7":
                intent.putExtra("GCM", "Notification");
                intent.putExtra("GCMID", tid);
                intent.putExtra("Body", Body);
                intent.putExtra("Title", Sub);
                break;
            case "11":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", tid);
                break;
            case "12":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", tid);
                break;
            case "13":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", tid);
                break;

        }
        // Adding Flags
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Staring The Main Activity and Putting GCM to it
        application.startActivity(intent);
    }

}
