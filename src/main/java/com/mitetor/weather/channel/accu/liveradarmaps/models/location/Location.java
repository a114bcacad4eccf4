package com.mitetor.weather.channel.accu.liveradarmaps.models.location;

import java.io.Serializable;

/**
 * A point in degrees. Not android.location.Location; files that use both write this one's full
 * name.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
