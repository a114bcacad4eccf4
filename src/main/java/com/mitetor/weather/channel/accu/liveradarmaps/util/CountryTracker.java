/*
 * Stores and looks up places and city lists. Geocoded places live as one JSON object in the
 * GEO_PLACES preference, keyed by "lat,lng" text. saveGeoPlace writes that object on a background
 * thread and getGeoPlace reads it on the caller's thread. City data arrives as delimited text, is
 * parsed into FamousCity or LocalCity records, and is passed to ApplicationModules for storage.
 * ensureLocalCities loads local cities only for listed countries, and only when none are stored
 * yet.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.models.FamousCity;
import com.mitetor.weather.channel.accu.liveradarmaps.models.GeoPlace;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocalCity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CountryTracker {

    /**
     * Returns at once; the write runs on the shared thread pool. A place whose key is already
     * stored is never overwritten, so the first save for a coordinate wins.
     */
    public static void saveGeoPlace(final Context context, final GeoPlace place) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // One save at a time, so that two saves cannot each write back the map without the
                // other's place.
                synchronized (CountryTracker.class) {
                    String mapStr = SharedPreference.getString(context, "GEO_PLACES", "{}");
                    try {
                        JSONObject allPlace = new JSONObject(mapStr);
                        StringBuilder latLng = new StringBuilder();
                        // The key uses Java's double-to-text form, so 10.5 and 20.0 give
                        // "10.5,20.0". getGeoPlace must be called with text in exactly this form
                        // to find the entry.
                        latLng.append(place.latitude).append(",").append(place.longitude);
                        if (!allPlace.has(latLng.toString().trim())) {
                            JSONObject placeObj = new JSONObject(new Gson().toJson(place));
                            DebugLog.loge("Save Place:\n" + placeObj.toString());
                            allPlace.put(latLng.toString().trim(), placeObj);
                            SharedPreference.setString(context, "GEO_PLACES", allPlace.toString());
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each "[dev]" entry is split on ';', and fields 1 to 4 are read as country, city, latitude
     * and longitude, with quotes removed; field 0 is ignored. An entry with too few fields or a
     * bad number is logged and skipped, and the rest are still inserted. A null context or empty
     * data inserts nothing.
     */
    public static void insertFamousCities(final Context context, String cityData) {
        try {
            DebugLog.logd("insertFamousCities: \n" + cityData);
            if (context == null) return;
            if (cityData == null || cityData.isEmpty()) return;
            // Entries are separated by "[dev]", fields within an entry by ';'
            String[] entries = cityData.split("\\[dev\\]");
            List<FamousCity> famousCities = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                try {
                    String[] infoString = entries[i].split("\\;");
                    String countryName = infoString[1].replaceAll("\"", "");
                    String cityName = infoString[2].replaceAll("\"", "");
                    String name = cityName + ", " + countryName;
                    double lat = Double.parseDouble(infoString[3].replaceAll("\"", ""));
                    double lon = Double.parseDouble(infoString[4].replaceAll("\"", ""));
                    // When city and country match, the label is the country alone: "Spain";"Spain"
                    // gives "Spain" rather than "Spain, Spain".
                    if (cityName.equals(countryName)) name = countryName;
                    FamousCity city = new FamousCity();
                    city.address_name = name;
                    city.search_name = AppUtils.toSearchName(name);
                    city.city_name = cityName;
                    city.country_name = countryName;
                    city.latitude = lat;
                    city.longitude = lon;
                    famousCities.add(city);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }
            }
            ApplicationModules.getInstants().insertFamousCity(context, famousCities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Parses entries the same way as insertFamousCities, except the label is always "city,
     * country", even when the two names are equal.
     */
    public static void insertLocalCities(final Context context, String cityData) {
        try {
            if (context == null) return;
            if (cityData == null || cityData.isEmpty()) return;
            String[] entries = cityData.split("\\[dev\\]");
            List<LocalCity> localCities = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                try {
                    String[] infoString = entries[i].split("\\;");
                    String countryName = infoString[1].replaceAll("\"", "");
                    String cityName = infoString[2].replaceAll("\"", "");
                    String name = cityName + ", " + countryName;
                    double lat = Double.parseDouble(infoString[3].replaceAll("\"", ""));
                    double lon = Double.parseDouble(infoString[4].replaceAll("\"", ""));
                    LocalCity city = new LocalCity();
                    city.address_name = name;
                    city.search_name = AppUtils.toSearchName(name);
                    city.city_name = cityName;
                    city.country_name = countryName;
                    city.latitude = lat;
                    city.longitude = lon;
                    localCities.add(city);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }
            }
            ApplicationModules.getInstants().insertLocalCities(context, localCities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns null when there is no entry for the exact "lat,lng" text or when the stored JSON
     * fails to parse.
     */
    @Nullable
    public static GeoPlace getGeoPlace(Context context, String lat, String lng) {
        StringBuilder latLng = new StringBuilder();
        String mapStr = SharedPreference.getString(context, "GEO_PLACES", "{}");
        latLng.append(lat).append(",").append(lng);
        JSONObject allPlace;
        try {
            allPlace = new JSONObject(mapStr);
            if (allPlace.has(latLng.toString().trim())) {
                JSONObject placeObj = allPlace.getJSONObject(latLng.toString().trim());
                Type placeType = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace place = new Gson().fromJson(String.valueOf(placeObj), placeType);
                DebugLog.loge("Get Place:\n" + placeObj);
                return place;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Names not in CountryList are ignored. A listed country triggers loading only when the local
     * city table is empty, so repeat calls do not insert duplicates.
     */
    public static void ensureLocalCities(Context context, String country) {
        try {
            if (context == null || country == null || country.isEmpty()) return;
            for (int i = 0; i < CountryList.COUNTRIES.length; i++) {
                if (CountryList.COUNTRIES[i].equalsIgnoreCase(country)) {
                    List<LocalCity> existed = ApplicationModules.getInstants().getLocalCities(context);
                    if (existed != null && !existed.isEmpty()) return;
                    insertLocalCities(context, AppUtils.readCityData(context, country));
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
