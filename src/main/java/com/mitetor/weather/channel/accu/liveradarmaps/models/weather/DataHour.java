package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

/**
 * One hour of the hourly block, with the same keys and units as Currently.
 */
public class DataHour extends Currently {
}
