/*
 * Single-value enum marking a change in the weather news status.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

public enum Event {

    WEATHER_NEWS_STATUS_CHANGED
}
