package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The hourly block of a weather response. data is never null; it is empty when the response has
 * no hours.
 */
public class Hourly implements Serializable {

    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
