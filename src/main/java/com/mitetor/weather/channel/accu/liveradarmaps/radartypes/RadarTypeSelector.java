package com.mitetor.weather.channel.accu.liveradarmaps.radartypes;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;

import java.util.List;

/**
 * Selects between two radar-type lists.
 *   true  -> WeatherParamUnits
 *   false -> RadarTypeCatalog
 * Callers get the matching List<RadarType> via selectRadarTypes(...).
 */
public class RadarTypeSelector {

    /**
     * This is a mutable static flag read on every selectRadarTypes call. Changing it affects only
     * lists built afterwards.
     */
    public static boolean useWeatherParams = true;

    /**
     * Builds a fresh list each call from whichever catalog the flag picks. The context must be
     * non-null.
     */
    public static List<RadarType> selectRadarTypes(Context ctx) {
        if (useWeatherParams) {
            return WeatherParamUnits.createWeatherRadarTypes(ctx);
        }
        return RadarTypeCatalog.createRadarTypes(ctx);
    }
}
