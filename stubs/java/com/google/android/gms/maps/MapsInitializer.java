// Stand-in for the unserved part of Google Play services (its map runs only inside Google Play services): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Nothing needs loading: the stand-in map has no engine.
     */
    public static void initialize(Context context) {
    }
}
