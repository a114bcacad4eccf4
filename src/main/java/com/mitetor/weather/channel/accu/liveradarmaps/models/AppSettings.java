/*
 * Holds a temperature unit string and a wind speed unit string, defaulting to "C" and "Kmh".
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

public class AppSettings {

    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
