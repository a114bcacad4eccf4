/*
 * Maps weather icon keywords to widget background drawables, falling back to a default.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

public class WeatherIconMapper {

    /**
     * Matching is exact and case-sensitive, so "Rain" gets the default background while "rain"
     * gets the rain background. A null or unknown keyword returns default_bg_widget.
     */
    @DrawableRes
    public static int getWidgetBackground(@Nullable String weatherIcon) {
        int background = R.drawable.default_bg_widget;
        if (weatherIcon == null) return background;
        switch (weatherIcon) {
            case "cloudy":
                background = R.drawable.cloudy_widget_bg;
                break;
            case "clear-day":
                background = R.drawable.clear_day_widget_bg;
                break;
            case "rain":
                background = R.drawable.rain_widget_bg;
                break;
            case "fog":
                background = R.drawable.fog_widget_bg;
                break;
            case "partly-cloudy-night":
                background = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "partly-cloudy-day":
                background = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "sleet":
                background = R.drawable.sleet_widget_bg;
                break;
            case "snow":
                background = R.drawable.snow_widget_bg;
                break;
            case "wind":
                background = R.drawable.wind_widget_bg;
                break;
            case "clear-night":
                background = R.drawable.clear_night_widget_bg;
                break;
            case "night":
                background = R.drawable.night_widget_bg;
                break;
        }
        return background;
    }
}
