package com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily;

/**
 * Registered with AdConfig.dailyWeatherObservers.
 */
public interface DailyWeatherListener {
    /**
     * The distance unit preference has changed.
     */
    void onDistanceUnitChanged();
}
