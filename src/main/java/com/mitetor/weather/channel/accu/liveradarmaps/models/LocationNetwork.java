package com.mitetor.weather.channel.accu.liveradarmaps.models;

/**
 * The place an IP lookup answers for the caller: city and country names, the country code and the
 * coordinates.
 */
public class LocationNetwork {

    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
