/*
 * Serializable search result holding address and country names and coordinates that default to
 * zero.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
