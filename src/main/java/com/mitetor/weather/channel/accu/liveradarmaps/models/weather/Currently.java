package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

import java.io.Serializable;

/**
 * Conditions at the moment of a weather response. Times are Unix seconds, temperatures °F, wind
 * mph, precipitation inches per hour, pressure hPa; humidity, cloud cover and precipitation
 * probability run from 0 to 1. precipType is null when the response carries none.
 */
public class Currently implements Serializable {

    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private String uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
