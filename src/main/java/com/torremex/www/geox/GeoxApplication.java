package com.torremex.www.geox;

import android.app.Application;

import com.onesignal.OneSignal;

/**
 * Application entry point; it only starts OneSignal. The OneSignal app id is read by the SDK from
 * the manifest meta-data onesignal_app_id. The handlers take this Application so they can start
 * Master from outside an activity.
 */
public class GeoxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Notifications that arrive while the app is open are still shown in the tray; the
        // received handler also shows Master's rate dialog for trg 1 and 2.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalOpenedHandler(this))
                .setNotificationReceivedHandler(new OneSignalReceivedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
}
