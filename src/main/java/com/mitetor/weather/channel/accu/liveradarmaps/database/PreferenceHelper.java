package com.mitetor.weather.channel.accu.liveradarmaps.database;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

/**
 * The app's settings and small saved values, kept in the preferences of
 * com.utility.SharedPreference. A flag written as a boolean reads back the same through
 * getStringKey ("true"/"false"), and a flag written as "true"/"false" reads back the same through
 * getBooleanSPR.
 */
public class PreferenceHelper {

    private static final long GIFT_AD_INTERVAL_MS = 2 * 60 * 1000L;
    private static final long OPEN_APP_AD_INTERVAL_MS = 10 * 60 * 1000L;

    public boolean getBooleanSPR(String key, Context context) {
        return SharedPreference.getBoolean(context, key, false);
    }

    public boolean getBooleanSPR(String key, Context context, boolean defValue) {
        return SharedPreference.getBoolean(context, key, defValue);
    }

    public void saveBooleanSPR(String key, boolean value, Context context) {
        SharedPreference.setBoolean(context, key, value);
    }

    /**
     * "" when the key is unset.
     */
    public static String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreference.setString(context, key, value);
    }

    public static int getIntSPR(String key, Context context) {
        return SharedPreference.getInt(context, key, 0);
    }

    public static int getIntSPR(String key, Context context, int defValue) {
        return SharedPreference.getInt(context, key, defValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreference.setInt(context, key, value);
    }

    /**
     * The value saved by saveObjectSPR as the given type, or null when the key is unset.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = SharedPreference.getString(context, key, "");
        if (json.isEmpty()) return null;
        return new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        SharedPreference.setString(context, key, new Gson().toJson(object));
    }

    /**
     * The key for the IP lookup, "" until one is saved.
     */
    public static String getApiKeyFindLocation(Context context) {
        return SharedPreference.getString(context, "KEY_API_KEY_FIND_LOCATION", "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreference.setString(context, "KEY_API_KEY_FIND_LOCATION", apiKey);
    }

    /**
     * Marks which saved weather must be fetched again, for example
     * ApplicationModules.IS_NEED_UPDATE_CURRENT.
     */
    public static void saveKeyWeatherDataCurAllChange(Context context, int flag) {
        SharedPreference.setInt(context, "KEY_WEATHER_DATA_CUR_ALL_CHANGE", flag);
    }

    /**
     * True when the gift ad was last shown more than 2 minutes ago, or never.
     */
    public static boolean canShowAdsGift(Context context) {
        return System.currentTimeMillis() - getTime(context, "KEY_TIME_SHOW_ADS_GIFT") > GIFT_AD_INTERVAL_MS;
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        SharedPreference.setString(context, "KEY_TIME_SHOW_ADS_GIFT", String.valueOf(time));
    }

    /**
     * True when the open-app ad was last shown more than 10 minutes ago, or never.
     */
    public static boolean canShowAdsOPA(Context context) {
        return System.currentTimeMillis() - getTime(context, "KEY_TIME_SHOW_ADS_OPA") > OPEN_APP_AD_INTERVAL_MS;
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        SharedPreference.setString(context, "KEY_TIME_SHOW_ADS_OPA", String.valueOf(time));
    }

    private static long getTime(Context context, String key) {
        return Long.parseLong(SharedPreference.getString(context, key, "0"));
    }

    /**
     * The chosen radar layer, "" until one is chosen.
     */
    public static String getRadarType(Context context) {
        return SharedPreference.getString(context, "KEY_RADAR_TYPE", "");
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreference.setString(context, "KEY_RADAR_TYPE", radarType);
    }

    /**
     * The widgets' JSON map from widget id to address, "" until one is saved.
     */
    public static String getWidgetIDUpdateDate(Context context) {
        return SharedPreference.getString(context, "KEY_WIDGET_ID_UPDATE_DATE", "");
    }

    public static void saveWidgetIDUpdateDate(Context context, String json) {
        SharedPreference.setString(context, "KEY_WIDGET_ID_UPDATE_DATE", json);
    }
}
