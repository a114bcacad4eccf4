package com.mitetor.weather.channel.accu.liveradarmaps.models.location;

import java.io.Serializable;

/**
 * The geometry of an address: the point it stands at.
 */
public class Geometry implements Serializable {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
