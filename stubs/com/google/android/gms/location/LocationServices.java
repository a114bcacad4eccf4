/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services location;
 * the Play services app is not on these machines): the API token for GoogleApiClient.Builder and
 * the fused location provider, which here hands on fixes from the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
