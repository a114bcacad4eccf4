/*
 * Holds per-widget state shared by the provider and navigator through static members. Each
 * widget's chosen address lives in one JSON string in preferences: an object keyed by widget id
 * whose values carry "address_id" and "address_position". Refresh flags, a bitmap cache and the
 * active address id list exist only in memory for the life of the process. The class also
 * registers and unregisters a receiver for minute ticks and locale changes.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.receiver.ClockReceiver;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateStore {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps widget id to the address key being refreshed; an empty string means that refresh has
     * finished.
     */
    private static Map<Integer, String> refreshingWidgets = new HashMap<>();
    /**
     * Public, and changed directly by the provider.
     */
    public static List<String> activeAddressIds = new ArrayList<>();
    private static ClockReceiver clockReceiver;
    public static boolean isWidgetRefreshing(int appWidgetId) {
        // A key can remain with an empty value after clearRefreshingAddress, which counts as not
        // refreshing.
        return refreshingWidgets.containsKey(appWidgetId) && !refreshingWidgets.get(appWidgetId).isEmpty();
    }
    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String jsonIdStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (jsonIdStr.isEmpty()) jsonIdStr = "{}";
            JSONObject jsonObject = new JSONObject(jsonIdStr);
            JSONObject widgetIDObj = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            // Returns -1 when preferences are empty, the widget has no entry or parsing fails;
            // callers treat -1 as unset.
            return  widgetIDObj.getInt("address_position");
        } catch (Exception e) {

        }
        return -1;
    }
    public static void unregisterClockReceiver(Context context) {
        try {
            // The null check and reset let repeated calls pass without unregistering twice.
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void clearRefreshingAddress(String addressId) {
        // Resets at most one widget per call, the first match in the map's iteration order, by
        // blanking its value rather than removing the key.
        for (Map.Entry<Integer, String> entry : refreshingWidgets.entrySet()) {
            int widgetId = entry.getKey();
            String entryAddressId = entry.getValue();
            if (entryAddressId.equals(addressId)) {
                refreshingWidgets.put(widgetId, "");
                break;
            }
        }
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK is delivered only to receivers registered in code, so this cannot
            // be declared in the manifest.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void markWidgetRefreshing(int appWidgetId, String addressId) {
        refreshingWidgets.put(appWidgetId, addressId);
    }

    public static void clearWidgetStore(Context context) {
        try {
            // The getters read an empty string back as "{}", so every widget's entry is dropped.
            PreferenceHelper.saveWidgetIDUpdateDate(context, "");
            bitmapCache.clear();
            refreshingWidgets.clear();
        } catch (Exception e) {

        }
    }

    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        try {
            // Read-modify-write: other widgets' entries are kept and this widget's entry is
            // replaced whole. Failures are silently ignored.
            String jsonIdStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (jsonIdStr.isEmpty()) jsonIdStr = "{}";
            JSONObject jsonObject = new JSONObject(jsonIdStr);
            JSONObject widgetIDObj = new JSONObject();
            widgetIDObj.put("address_id", addressId);
            widgetIDObj.put("address_position", addressPosition);
            jsonObject.put(String.valueOf(appWidgetId), widgetIDObj);
            PreferenceHelper.saveWidgetIDUpdateDate(context, jsonObject.toString());
        } catch (Exception e) {

        }
    }
    public static String getWidgetAddressId(Context context, int appWidgetId) {
        try {
            String jsonIdStr = PreferenceHelper.getWidgetIDUpdateDate(context);
            if (jsonIdStr.isEmpty()) jsonIdStr = "{}";
            JSONObject jsonObject = new JSONObject(jsonIdStr);
            JSONObject widgetIDObj = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            // Returns "" when there is no entry, after logging the exception.
            return widgetIDObj.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }
}
