/*
 * Holds mutable process-wide static state: one shared DataBaseAdapter and Gson instance, session
 * and access tokens, language and platform strings, and an open counter, all null or zero until
 * other code assigns them.
 */
package com.torremex.www.geox.utils;

import com.google.gson.Gson;
import com.torremex.www.geox.database.DataBaseAdapter;

public class GlobalConstants {


    public static DataBaseAdapter db = new DataBaseAdapter();

    public static Gson gson = new Gson();

    public static String TempSessionToken = null;

    public static String SessionToken = null;

    public static String UserLanguage = null;
    public static String UserLanguageValue = null;
    public static String UserDevicePlatform = null;
    public static int openAppCount = 0;
    public static String AccessToken =  null;

}
