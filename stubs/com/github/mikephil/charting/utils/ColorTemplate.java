/*
 * Stand-in for MPAndroidChart's ColorTemplate (v3.0 API; MPAndroidChart is not served): the holo
 * blue the hourly chart uses for its baseline, axis text and fill.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
