// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), written from the app's calls.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** ConnectionResult.SUCCESS (0): the stand-in services are always present. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
