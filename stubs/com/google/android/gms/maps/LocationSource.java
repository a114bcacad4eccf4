/*
 * Stand-in for com.google.android.gms.maps.LocationSource (Google Maps for Android; not
 * available). Only its nested listener interface is used, as a second name for the same
 * onLocationChanged(Location) callback.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
