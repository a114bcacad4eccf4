/*
 * Stores the weather-news settings: an on/off flag, a count of dialog displays that drives the
 * turn-off hint, and the date of the last display. Turning the flag on or off also posts an
 * EventBus event and either schedules the alarm or cancels a broadcast intent aimed at
 * ScreenStateReceiver.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.Event;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

public class DailyNewsPrefs {

    /**
     * Names the SharedPreferences file used by saveShowFlagDate, not a key inside it; the date is
     * stored in that file under its own key.
     */
    private static String flagKey = "FLAG_SHOW_WEATHER_NEWS_KEY";

    /**
     * The count starts at 0 when unset, and WeatherNewsDialog.show increments it once per display,
     * so counts 0 to 9 give true and the first ten displays include the hint.
     */
    public static boolean shouldShowTurnOffDescription(Context context) {
        Integer displayCount = PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0);
        return (displayCount < 10);
    }


    // Whether the weather news feature is enabled; defaults to true
    public static boolean isWeatherNewsEnabled(Context context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        return preferenceHelper.getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", context, true);
    }

    /**
     * Reads the stored count (0 when absent) and saves it plus one; there is no upper bound.
     */
    public static void incrementTurnOffCount(Context context) {
        PreferenceHelper.saveIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0) + 1, context);
    }

    /**
     * Stores the current date as dd/MM/yyyy text; commit() writes synchronously, so the value is
     * on disk before this returns.
     */
    public static void saveShowFlagDate(Context context) {
        String showDate = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreferences sharedPreferences = context.getSharedPreferences(flagKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS", showDate);
        editor.commit();
    }

    /**
     * The flag is saved before the event is posted, so subscribers that read isWeatherNewsEnabled
     * see the new value. Disabling cancels a broadcast PendingIntent for ScreenStateReceiver with
     * request code 1; AlarmManager.cancel matches alarms whose intent filters equal this one.
     */
    public static void setWeatherNewsEnabled(Context context, boolean enabled) {
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        preferenceHelper.saveBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled, context);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
        if (enabled) {
            AppUtils.scheduleWeatherNewsAlarm(context);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ScreenStateReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(alarmIntent);
        }

    }
}
