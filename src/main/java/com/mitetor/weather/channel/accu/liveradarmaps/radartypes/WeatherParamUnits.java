/*
 * Callers pass a parameter name, usually the key stored in a RadarType built by
 * createWeatherRadarTypes, and each lookup compares it to the WeatherParam constant names,
 * ignoring case. The unit helpers turn PreferenceHelper indexes into WindSpeed, Pressure or
 * Precipitation names. getUnitLabel and buildUnitQuery then compare those names again to choose
 * display text or a query value, while temperature is decided by AppUtils.isFahrenheit. For a
 * given parameter and setting, the two methods pick the same unit, spelled differently where
 * needed, such as m/s against ms. Everything is static, and defaultParam is the only mutable
 * state.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.radartypes;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.Precipitation;
import com.mitetor.weather.channel.accu.liveradarmaps.models.Pressure;
import com.mitetor.weather.channel.accu.liveradarmaps.models.WindSpeed;
import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps WeatherParam names to API codes, unit labels, titles and unit query strings. Unit choices
 * are read from the saved settings on every call, so the results follow the current settings.
 */
public class WeatherParamUnits {

    /**
     * The constant names, through toString, are the keys stored in each RadarType and accepted by
     * every lookup below. HUMIDITY has an API code and a title, but no unit label or query key.
     */
    public enum WeatherParam {
        WIND,
        RAIN,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * toApiCode returns this for an unmatched name. It holds the constant name WIND, not the API
     * code wind. Because it is public and non-final, other code can reassign it.
     */
    public static String defaultParam = WeatherParam.WIND.toString();

    /**
     * The settings save the units as indexes: wind 0 km/h, 1 mph, 2 m/s; pressure 0 mmHg, 1 hPa,
     * 2 atm, 3 mbar; precipitation 0 mm, 1 in. These give the unit names the radar compares.
     */
    public static String windSpeedUnit(Context ctx) {
        // The default 0 means an unset preference gives km/h, and any index other than 1 or 2 also
        // falls back to km/h.
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", ctx, 0);
        return (unit == 1 ? WindSpeed.Mph : unit == 2 ? WindSpeed.Ms : WindSpeed.Kmh).toString();
    }

    private static String pressureUnit(Context ctx) {
        // The default index is 1. Only 0 and 3 are checked, so every other index gives hPa.
        int unit = PreferenceHelper.getIntSPR("key_pressure_unit", ctx, 1);
        return unit == 0 ? Pressure.mmHg.toString() : unit == 3 ? Pressure.mbar.toString() : Pressure.hPa.toString();
    }

    private static String precipitationUnit(Context ctx) {
        // Index 1 gives inches. The default 0 and any other index give millimetres.
        return PreferenceHelper.getIntSPR("key_precipitation_unit", ctx, 0) == 1 ? Precipitation.in.toString() : Precipitation.mm.toString();
    }


    /**
     * Returns "" for null. Every branch matches ignoring case. For example, "rain" gives "rain",
     * "wind" gives "wind", and "foo" falls through to defaultParam and gives "WIND".
     */
    public static String toApiCode(String param){
        String apiCode = "";
        if(param == null){
            return apiCode;
        }
        // Each comparison calls toString on the constant, so a name matches when it equals WIND,
        // RAIN and so on in any letter case.
        if (param.equalsIgnoreCase(WeatherParam.WIND.toString())) {
            apiCode = "wind";
        } else if (param.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            apiCode = "rain";
        } else if (param.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
           apiCode = "temp";
        } else if (param.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            apiCode = "clouds";
        } else if (param.equalsIgnoreCase(WeatherParam.HUMIDITY.toString())) {
            apiCode = "rh";
        } else if (param.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            apiCode = "pressure";
        } else if (param.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            apiCode = "waves";
        } else if (param.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
            apiCode = "currents";
        } else {
            apiCode = defaultParam;
        }

        return apiCode;
    }

    /**
     * Returns "" for a null context, a null name, HUMIDITY or an unmatched name. The settings are
     * read again on every call, so a label changes as soon as a unit preference does. For example,
     * WIND with wind index 2 gives m/s.
     */
    public static String getUnitLabel(Context ctx, String param) {
        String unit = "";
        if(ctx == null || param == null){
            return unit;
        }

        // Temperature takes its unit from AppUtils.isFahrenheit rather than from a stored index.
        if (param.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
            if (AppUtils.isFahrenheit(ctx)) {
                unit = "°F";
            } else {
                unit = "°C";
            }
        } else if (param.equalsIgnoreCase(WeatherParam.WIND.toString()) || param.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
            if (windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                unit = "mph";
            } else if (windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                unit = "m/s";
            } else {
                unit = "km/h";
            }
        } else if (param.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            // The pressure preference defaults to hPa. A stored value matching none of inHg, mmHg
            // or mbar is shown as hPa.
            if (pressureUnit(ctx).equalsIgnoreCase(Pressure.inHg.toString())) {
                unit = "inHg";
            } else if (pressureUnit(ctx).equalsIgnoreCase(Pressure.mmHg.toString())) {
                unit = "mmHg";
            } else if (pressureUnit(ctx).equalsIgnoreCase(Pressure.mbar.toString())) {
                unit = "mBar";
            } else {
                unit = "hPa";
            }
        } else if (param.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            // The clouds label follows the wind-speed setting. mph gives in, and km/h or m/s give
            // mm.
            if (windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                unit = "in";
            } else {
                unit = "mm";
            }
        } else if (param.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            if (precipitationUnit(ctx).equalsIgnoreCase(Precipitation.in.toString())) {
                unit = "in";
            } else {
                unit = "mm";
            }
        } else if (param.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            // Waves also follow the wind-speed setting. mph gives ft, and anything else gives m.
            if (windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                unit = "ft";
            } else {
                unit = "m";
            }
        }
        return unit;
    }

    /**
     * Returns the localized title for a param, or "" for a null ctx, a null name or an unmatched
     * name. The titles match the labels in createWeatherRadarTypes.
     */
    public static String getParamTitle(Context ctx, String paramName){
        String title = "";

        if( ctx != null && paramName!=null) {
            if (paramName.equalsIgnoreCase(WeatherParam.WIND.toString())) {
                // replaceAll with the regex \\: removes colons from the wind and humidity strings.
                // The other titles are used as stored.
                title = ctx.getString(R.string.wind).replaceAll("\\:", "");
            } else if (paramName.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
                title = ctx.getString(R.string.lbl_rain_snow);
            } else if (paramName.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
                title = ctx.getString(R.string.settings_temperature);
            } else if (paramName.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
                title = ctx.getString(R.string.lbl_clouds) ;
            } else if (paramName.equalsIgnoreCase(WeatherParam.HUMIDITY.toString())) {
                title = ctx.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
            } else if (paramName.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
                title = ctx.getString(R.string.lbl_pressure);
            } else if (paramName.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
                title = ctx.getString(R.string.lbl_waves);
            } else if (paramName.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
                title = ctx.getString(R.string.lbl_currents);
            }
        }

        return title;
    }

    /**
     * Returns "" for a null context or name. Otherwise it returns one query fragment. For example,
     * WIND with wind index 1 gives &metricWind=mph, and PRESSURE at the default index gives
     * &metricPressure=hPa. The checks below are separate ifs, but a name can equal only one
     * constant, so at most one key is appended.
     */
    public static String buildUnitQuery(Context ctx, String param) {
        StringBuilder unitParam = new StringBuilder();
        if (ctx == null || param == null) {
            return "";
        }

        // The separator is appended before any match, so HUMIDITY or an unmatched name yields just
        // "&".
        unitParam.append("&");

        if (param.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
            unitParam.append("metric=");
            if(AppUtils.isFahrenheit(ctx)){
                unitParam.append("F");
            }else{
                unitParam.append("C");
            }
        }

        if(param.equalsIgnoreCase(WeatherParam.WIND.toString()) || param.equalsIgnoreCase(WeatherParam.CURRENTS.toString())){
            unitParam.append("metricWind=");
            if(windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())){
                unitParam.append("mph");
            }else if(windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Ms.toString())){
                unitParam.append("ms");
            }else{
                unitParam.append("kmh");
            }
        }
        // The pressure values here mirror the labels in getUnitLabel, including the mBar spelling.
        if (param.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            unitParam.append("metricPressure=");
            if(pressureUnit(ctx).equalsIgnoreCase(Pressure.inHg.toString())){
                unitParam.append("inHg");
            }else if(pressureUnit(ctx).equalsIgnoreCase(Pressure.mmHg.toString())){
                unitParam.append("mmHg");
            }else if(pressureUnit(ctx).equalsIgnoreCase(Pressure.mbar.toString())){
                unitParam.append("mBar");
            }else{
                unitParam.append("hPa");
            }
        }
        if (param.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            unitParam.append("metricClouds=");
            if(windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())){
                unitParam.append("in");
            }else{
                unitParam.append("mm");
            }

        }
        if (param.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            unitParam.append("metricRain=");
            if(precipitationUnit(ctx).equalsIgnoreCase(Precipitation.in.toString())){
                unitParam.append("in");
            }else{
                unitParam.append("mm");
            }
        }

        if (param.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            unitParam.append("metricWaves=");
            if(windSpeedUnit(ctx).equalsIgnoreCase(WindSpeed.Mph.toString())){
                unitParam.append("ft");
            }else{
                unitParam.append("m");
            }
        }

        return unitParam.toString().trim();
    }


    /**
     * Builds the list RadarTypeSelector returns when useWeatherParams is true. It has eight
     * entries in WeatherParam order, each keyed by a constant name that the lookups above accept.
     * Needs a non-null context, and a new list is returned on each call.
     */
    public static List<RadarType> createWeatherRadarTypes(Context context) {
        List<RadarType> radarTypeList = new ArrayList<>();

        // The colons are removed here as in getParamTitle, so this label equals the title returned
        // for WIND.
        radarTypeList.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), WeatherParam.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));

        radarTypeList.add(new RadarType(context.getString(R.string.lbl_rain_snow), WeatherParam.RAIN.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));

        radarTypeList.add(new RadarType(context.getString(R.string.settings_temperature), WeatherParam.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));

        radarTypeList.add(new RadarType(context.getString(R.string.lbl_clouds), WeatherParam.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));

        radarTypeList.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), WeatherParam.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));

        radarTypeList.add(new RadarType(context.getString(R.string.lbl_pressure), WeatherParam.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));

        radarTypeList.add(new RadarType(context.getString(R.string.lbl_waves), WeatherParam.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));

        radarTypeList.add(new RadarType(context.getString(R.string.lbl_currents), WeatherParam.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));

        return radarTypeList;

    }
}
