/*
 * A fixed list of country names that CountryTracker.ensureLocalCities matches, ignoring case,
 * before it loads bundled local city data.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

public interface CountryList {

    String[] COUNTRIES = new String[]{
            "Brazil",
            "China",
            "France",
            "Germany",
            "Indonesia",
            "Korea_South",
            "Malaysia",
            "Mexico",
            "Portugal",
            "Russia",
            "Spain",
            "Sweden",
            "Thailand",
            "Turkey",
            "Vietnam"
    };

}
