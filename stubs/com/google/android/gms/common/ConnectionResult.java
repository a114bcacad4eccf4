/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base; the
 * Play services app is not on these machines). Only the SUCCESS code is used, and the class is
 * the parameter type of GoogleApiClient.OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
