/*
 * Holds one address component: a long name, a short name and its type strings.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
