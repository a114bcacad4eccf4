/*
 * Lists the pressure units, each carrying the code string that getValue returns. getList builds
 * one display label per constant through AppUtils.getLabel in declaration order, giving index 0
 * mmHg, 1 inHg, 2 hPa and 3 mbar.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {

    mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");

    protected String value;

    Pressure(String type) {
        this.value = type;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(AppUtils.getLabel(context, unit));
        }
        return list;
    }

    public String getValue() {
        return value;
    }
}
