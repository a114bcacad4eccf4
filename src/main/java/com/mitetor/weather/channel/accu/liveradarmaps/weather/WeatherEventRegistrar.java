package com.mitetor.weather.channel.accu.liveradarmaps.weather;

/**
 * Registers a listener with all three AdConfig hubs. A hub holds each listener once, so a later
 * direct registration of the same listener adds nothing; the listener leaves the hubs through
 * their unregister.
 */
public class WeatherEventRegistrar {

    public WeatherEventRegistrar(WeatherListener listener) {
        AdConfig.currentWeatherObservers.register(listener);
        AdConfig.dailyWeatherObservers.register(listener);
        AdConfig.alertWeatherObservers.register(listener);
    }
}
