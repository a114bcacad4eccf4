package com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.alert;

/**
 * Registered with AdConfig.alertWeatherObservers.
 */
public interface AlertWeatherListener {
    /**
     * The 12/24-hour preference has changed.
     */
    void onTimeFormatChanged();

    /**
     * A minute has passed; the shown clock should be redrawn.
     */
    void updateCurrentTime();
}
