package com.torremex.www.geox.database;

import android.content.Context;

/**
 * Key/value store for server answers kept to show a screen before its fresh request returns;
 * the key is the request URL. Writing a key again replaces its value.
 */
public class cache extends app {

    public cache(Context context) {
        super(context, DatabaseConstants.Cache);
    }
}
