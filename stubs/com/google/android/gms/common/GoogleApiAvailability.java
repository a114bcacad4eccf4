/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services base; the
 * Play services app is not on these machines). Always reports Play services as available, because
 * the location stand-in behind GoogleApiClient works on the platform LocationManager alone.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
