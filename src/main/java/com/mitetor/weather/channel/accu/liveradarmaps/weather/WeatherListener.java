package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.alert.AlertWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily.DailyWeatherListener;

/**
 * A screen that follows every setting change and the minute tick.
 */
public interface WeatherListener extends CurrentWeatherListener, DailyWeatherListener, AlertWeatherListener {
}
