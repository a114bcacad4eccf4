/*
 * Stand-in for MPAndroidChart's Entry (v3.0 API; MPAndroidChart is not served): one point of a data
 * set, an x and a y value with an optional attached object.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
