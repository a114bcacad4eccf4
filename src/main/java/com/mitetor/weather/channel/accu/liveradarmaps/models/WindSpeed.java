/*
 * Lists the wind speed units, each carrying the code string that getValue returns. getList turns
 * every constant into a display label with AppUtils.getLabel in declaration order, so the indexes
 * run 0 Mph, 1 Kmh, 2 Ms, 3 Knot and 4 Fts.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {

    Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");

    protected String value;

    WindSpeed(String type) {
        this.value = type;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(AppUtils.getLabel(context, unit));
        }
        return list;
    }

    public String getValue() {
        return value;
    }
}
