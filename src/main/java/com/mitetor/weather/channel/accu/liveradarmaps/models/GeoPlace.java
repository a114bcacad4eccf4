/*
 * Serializable place whose coordinates are kept as strings defaulting to "0", with full and short
 * address names.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude = "0";
    public String longitude = "0";
    public String full_address_name = "";
    public String short_address_name = "";
}
