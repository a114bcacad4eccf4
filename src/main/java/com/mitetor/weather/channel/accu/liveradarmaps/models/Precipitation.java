/*
 * Lists the precipitation units, each carrying the code string that getValue returns. getList asks
 * AppUtils.getLabel for one display label per constant in declaration order, so in the list index
 * 0 is mm and index 1 is in.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {

    mm("mm"), in("in");

    protected String value;

    Precipitation(String type) {
        this.value = type;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(AppUtils.getLabel(context, unit));
        }
        return list;
    }

    public String getValue() {
        return value;
    }
}
