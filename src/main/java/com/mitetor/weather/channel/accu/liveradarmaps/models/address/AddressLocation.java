package com.mitetor.weather.channel.accu.liveradarmaps.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocoding response: the full address text and its components.
 */
public class AddressLocation implements Serializable {

    public ArrayList<Components> address_components = new ArrayList<>();
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
