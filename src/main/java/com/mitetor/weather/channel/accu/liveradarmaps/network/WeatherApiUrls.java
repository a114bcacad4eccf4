package com.mitetor.weather.channel.accu.liveradarmaps.network;

import android.net.Uri;

/**
 * Addresses of the weather, IP-location and geocoding services. All of them are built on one base
 * address: the system property "weather.api.base" (scheme, host and port, no trailing slash),
 * which setBaseUrl also sets. Unset, the addresses have no host and every request ends in its
 * error path.
 */
public class WeatherApiUrls {

    public static final String BASE_URL_PROPERTY = "weather.api.base";

    public static void setBaseUrl(String baseUrl) {
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
    }

    private static String base() {
        return System.getProperty(BASE_URL_PROPERTY, "");
    }

    /**
     * Forecast for the point: current conditions, 48 hours and 8 days, in US units.
     */
    public static String buildForecastUrl(double lat, double lng) {
        return base() + "/forecast/" + lat + "," + lng;
    }

    /**
     * The same document for the day holding the given time, in Unix seconds.
     */
    public static String buildForecastAtTimeUrl(double lat, double lng, long time) {
        return base() + "/forecast/" + lat + "," + lng + "," + time;
    }

    /**
     * Its plain-text body is the key for buildIpFindUrl.
     */
    public static String buildCurrentIpUrl() {
        return base() + "/ip/key";
    }

    /**
     * The place of the caller's IP address.
     */
    public static String buildIpFindUrl(String apiKey) {
        return base() + "/ip/lookup?key=" + Uri.encode(apiKey);
    }

    /**
     * The address at the point, in the geocoding shape: results[].formatted_address and
     * address_components.
     */
    public static String buildGeocodeLatLngUrl(double lat, double lng) {
        return base() + "/geocode/json?latlng=" + lat + "," + lng;
    }

    /**
     * Places whose name holds the text, answered as a SearchAddress.
     */
    public static String buildSearchAddressUrl(String name) {
        return base() + "/search?q=" + Uri.encode(name);
    }
}
