/*
 * Builds the fixed list of eleven radar layers that RadarTypeSelector returns when
 * useWeatherParams is false. Each entry pairs a localized label from the context's string
 * resources with a RadarLayer constant name and two drawables, one of them the active variant.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.radartypes;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeCatalog {

    /**
     * Needs a non-null context, because every label is read with context.getString. A new mutable
     * list is built on each call, in the order the entries are added.
     */
    public static List<RadarType> createRadarTypes(Context context) {
        List<RadarType> radarTypeList = new ArrayList<>();
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_temperature), RadarLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_fell_live), RadarLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_radar), RadarLayer.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        // The precipitation-rate layer reuses the rain icons of the radar layer, so the two
        // entries differ only by label and layer name.
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_forecast), RadarLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarLayer.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarLayer.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_msl_pressure), RadarLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // replaceAll with the regex \\: removes every colon from the ozone label before it is
        // stored.
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), RadarLayer.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_emoji), RadarLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return radarTypeList;
    }



    /**
     * Only the constant names are used, through toString, as layer keys, such as
     * SEA_LEVEL_PRESSURE. Renaming a constant changes the key stored in each RadarType.
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
