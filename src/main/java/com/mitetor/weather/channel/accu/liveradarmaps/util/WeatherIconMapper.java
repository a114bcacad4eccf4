package com.mitetor.weather.channel.accu.liveradarmaps.util;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

public class WeatherIconMapper {

    /**
     * Null or unknown icon names give the default background. Keys are the hyphenated names
     * matched in the switch below.
     */
    @DrawableRes
    public static int getWidgetBackground(@Nullable String weatherIcon) {
        int defaultIcon = R.drawable.default_bg_widget;
        if (weatherIcon == null) return defaultIcon;
        switch (weatherIcon) {
            case "cloudy":
                defaultIcon = R.drawable.cloudy_widget_bg;
                break;
            case "clear-day":
                defaultIcon = R.drawable.clear_day_widget_bg;
                break;
            case "rain":
                defaultIcon = R.drawable.rain_widget_bg;
                break;
            case "fog":
                defaultIcon = R.drawable.fog_widget_bg;
                break;
            case "partly-cloudy-night":
                defaultIcon = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "partly-cloudy-day":
                defaultIcon = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "sleet":
                defaultIcon = R.drawable.sleet_widget_bg;
                break;
            case "snow":
                defaultIcon = R.drawable.snow_widget_bg;
                break;
            case "wind":
                defaultIcon = R.drawable.wind_widget_bg;
                break;
            case "clear-night":
                defaultIcon = R.drawable.clear_night_widget_bg;
                break;
            case "night":
                defaultIcon = R.drawable.night_widget_bg;
                break;
        }
        return defaultIcon;
    }
}
