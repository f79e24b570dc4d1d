// Stand-in for Google Play services' map (the served library runs only inside Google Play services, a host program these machines lack): only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Always reports the services as available, since the stand-in map needs nothing from them.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
