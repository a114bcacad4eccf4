/*
 * Handles the alarm broadcast. If the app is not in the foreground and weather news is enabled, it
 * opens the daily-news activity; without overlay permission it turns the feature off instead.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.network.BaseApplication;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String strCheck = intent.getExtras().getString("seAlarmClock");
        DebugLog.loge("action: " + action);
        DebugLog.loge("strCheck: " + strCheck);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            //noinspection deprecation
            isScreenOn = powerManager.isScreenOn();
        }

        // No news is shown while the app itself is in the foreground.
        if (BaseApplication.isInForeground()) {
            return;
        }
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // Uses the same key and default as DailyNewsPrefs.isWeatherNewsEnabled, so an unset flag
        // counts as enabled.
        boolean result = preferenceHelper.getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", context, true);
        if (!result) {
            return;
        }

        launchDailyNews(context);
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity. Disabling
     * the feature in the else branch also posts the status event and cancels the receiver's
     * request-code-1 intent.
     */
    public void launchDailyNews(Context context) {
        if (RuntimePermissions.checkOverlayPermission(context)) {
            Intent dialogIntent = new Intent(context, DailyNewsDIalogActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }else{
            DailyNewsPrefs.setWeatherNewsEnabled(context, false);
        }
    }

}
