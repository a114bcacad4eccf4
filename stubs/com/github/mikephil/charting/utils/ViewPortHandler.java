/*
 * Stand-in for MPAndroidChart's ViewPortHandler (v3.0 API; MPAndroidChart is not served). The chart
 * hands its instance to each IValueFormatter call; the app's formatters only receive it.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
