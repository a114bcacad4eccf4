/*
 * Stand-in for com.utility.SharedPreference, the preference helper from the maker's own utility
 * library (not available). Every caller shares one store: the app's default SharedPreferences.
 * Reads are type-tolerant, because some keys are written as one type and read as another: a
 * boolean reads back as "true"/"false" through getString, the text "true"/"false" reads back as a
 * boolean through getBoolean, and a number stored as text reads back through getInt.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Object read(Context context, String key) {
        return prefs(context).getAll().get(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = read(context, key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return Boolean.parseBoolean(((String) value).trim());
        return defValue;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = read(context, key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        Object value = read(context, key);
        if (value == null || value instanceof java.util.Set) return defValue;
        return String.valueOf(value);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
