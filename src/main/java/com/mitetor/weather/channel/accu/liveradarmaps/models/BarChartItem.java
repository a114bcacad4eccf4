/*
 * Holds the values for one bar: a progress value with min and max bounds. progressMax stays 0
 * unless it is set directly.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

public class BarChartItem {

    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
