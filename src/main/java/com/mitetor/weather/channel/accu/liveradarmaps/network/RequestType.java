package com.mitetor.weather.channel.accu.liveradarmaps.network;

/**
 * What a network request was for. The name goes into the request tags.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    CURRENT_LOCATION_IP,
    ADDRESS_DETAILS,
    NOTIFI_WEATHER
}
