/*
 * Checks and requests runtime permissions through one lazily created shared instance from
 * getInstance. The check methods compare the AndroidX permission results with PERMISSION_GRANTED.
 * The request method needs an Activity to show the system dialog.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ConfigManager {

    private static ConfigManager instance;


    public static ConfigManager getInstance() {
        if (instance == null) instance = new ConfigManager();
        return instance;
    }

    @TargetApi(23)
    public boolean hasPhoneStatePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Silently does nothing unless the context is an Activity. Otherwise the result arrives in
     * that activity's permission callback with request code 1010.
     */
    public void requestPhoneStatePermission(Context context) {
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        boolean fineLocationPermission
                = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationPermission
                = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both fine and coarse location must be granted; either one alone returns false.
        return fineLocationPermission && coarseLocationPermission;
    }
}
