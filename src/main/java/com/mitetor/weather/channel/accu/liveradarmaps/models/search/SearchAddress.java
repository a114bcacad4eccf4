/*
 * Serializable search answer: a key string and a list of SearchAddressEntity results that stays
 * null until it is assigned.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {

    public String key = "";
    public List<SearchAddressEntity> results;
}
