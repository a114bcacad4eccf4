/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services base; not available):
 * the type of LocationServices.API handed to GoogleApiClient.Builder.addApi. Carries a name only.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
