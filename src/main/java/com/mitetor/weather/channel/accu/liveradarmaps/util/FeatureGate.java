/*
 * Asks NotificationManagerCompat on every call, through the application context kept since
 * construction.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Tells whether the user allows this app's notifications.
 */
public class FeatureGate {

    private final Context context;

    public FeatureGate(Context context) {
        // Keeping the application context means a gate built from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
