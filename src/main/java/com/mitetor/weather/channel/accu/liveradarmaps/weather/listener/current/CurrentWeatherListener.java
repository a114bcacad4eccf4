package com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current;

/**
 * Registered with AdConfig.currentWeatherObservers.
 */
public interface CurrentWeatherListener {
    /**
     * The temperature unit preference has changed.
     */
    void onTemperatureUnitChanged();
}
