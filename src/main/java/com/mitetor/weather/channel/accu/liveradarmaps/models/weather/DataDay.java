/*
 * Holds one forecast day as read-only values, with getters and no setters. Being Serializable lets
 * a list of days travel in a Bundle, which is how ForecastFragment receives them under KEY_DAY.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

import java.io.Serializable;

/**
 * One day of the daily block. time, sunriseTime and sunsetTime are Unix seconds; the units are
 * those of Currently.
 */
public class DataDay implements Serializable {

    /**
     * The day's Unix-second stamp; ForecastFragment gives the adapter the place's time zone so the
     * date it formats is local.
     */
    private long time;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    /**
     * Only the apparent maximum is kept; there is no apparent minimum.
     */
    private double apparentTemperatureMax;
    private double dewPoint;
    /**
     * Humidity, cloud cover and precipitation probability are fractions from 0 to 1, so 0.45 means
     * 45 percent.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;
    private double precipProbability;
    /**
     * Null when the day carries no precipitation type, as in Currently.
     */
    private String precipType;
    /**
     * Held as text, not a number, like Currently's uvIndex.
     */
    private String uvIndex;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getUvIndex() {
        return uvIndex;
    }
}
