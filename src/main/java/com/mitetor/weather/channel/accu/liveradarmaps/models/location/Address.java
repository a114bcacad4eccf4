/*
 * Serializable address with a formatted text, a Geometry and an int id behind getters and setters,
 * plus public country, city and isCurrentAddress fields. The isAdView flag is set by setAdView or
 * by the two-argument constructor together with the text.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.location;

import java.io.Serializable;

public class Address implements Serializable {

    private String formatted_address;
    private Geometry geometry;
    private int id;
    private boolean isAdView = false;

    public boolean isCurrentAddress = false;

    public String country = "";
    public String city = "";

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getId() {
        return id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    /**
     * Leaves formatted_address and geometry null, id at 0 and both flags false.
     */
    public Address() {
    }
}
