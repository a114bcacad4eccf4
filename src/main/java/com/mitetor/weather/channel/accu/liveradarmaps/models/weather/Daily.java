package com.mitetor.weather.channel.accu.liveradarmaps.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The daily block of a weather response; data[0] is today. data is never null; it is empty when
 * the response has no days.
 */
public class Daily implements Serializable {

    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
