/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * location; the Play services app is not on these machines). requestLocationUpdates hands on
 * fixes from the platform LocationManager: first the newest last known fix of the GPS and network
 * providers, then live updates from those providers (GPS first for high accuracy), delivered on
 * the main looper until the request's number of updates is reached or the client disconnects.
 * A new request for the same listener replaces the earlier one.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Throws IllegalStateException when the client is not connected, and SecurityException when
     * location permission is missing.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        Registration old = registrations.remove(listener);
        if (old != null) old.stop();
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(client, manager, request, listener);
        registrations.put(listener, registration);
        registration.start();
    }

    private synchronized void finished(Registration registration) {
        if (registrations.get(registration.listener) == registration) registrations.remove(registration.listener);
    }

    private class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager manager;
        final LocationRequest request;
        final LocationListener listener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        int delivered = 0;
        boolean stopped = false;

        Registration(GoogleApiClient client, LocationManager manager, LocationRequest request, LocationListener listener) {
            this.client = client;
            this.manager = manager;
            this.request = request;
            this.listener = listener;
        }

        void start() {
            List<String> providers = new ArrayList<>();
            List<String> known = manager.getAllProviders();
            String first = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            String second = first.equals(LocationManager.GPS_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (known.contains(first)) providers.add(first);
            if (known.contains(second)) providers.add(second);

            Location lastKnown = null;
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, this, Looper.getMainLooper());
            }
            if (lastKnown != null) {
                final Location fix = lastKnown;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
            }
        }

        void stop() {
            stopped = true;
            manager.removeUpdates(this);
        }

        void deliver(Location location) {
            if (stopped) return;
            if (!client.isConnected()) {
                stop();
                finished(this);
                return;
            }
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                stop();
                finished(this);
            }
            listener.onLocationChanged(new Location(location));
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
