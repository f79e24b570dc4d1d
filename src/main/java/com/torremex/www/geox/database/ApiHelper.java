/*
 * Builds the app and cache objects from one context; Branches passes both to its cache calls.
 */
package com.torremex.www.geox.database;

import android.content.Context;

public class ApiHelper {
    // Declarations
    public Context Context;
    public app App;
    public cache Cache;

    // Constructors
    public ApiHelper(Context context) {
        Context = context;
        App = new app(Context);
        Cache = new cache(Context);
    }
}
